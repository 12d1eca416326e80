/*
 * Drives two framework paths under Robolectric: a fragment screen hosted by CommonFragmentActivity
 * that pushes a second screen and pops back to the first, and ApiRequest's round trip to the test
 * server. send issues a GET and pumps the main looper until the callback has filled a Result, so
 * each network test reads content, JSON, success flag and calling thread from one place. The
 * server's recorded parameters are compared with what the app's own signing produces, and the
 * server's request counts show whether a call was sent at all.
 */
package com.telralor.stamp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ext_basic.NamePairsList;
import com.telralor.stamp.AppTestBase;
import com.telralor.stamp.R;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.minefragment.RechargeFragment;
import com.telralor.stamp.ui.minefragment.RechargeListFragment;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * Screens hosted and pushed by the framework, and ApiRequest through HttpRequester to the
 * API stand-in.
 */
public class FoundationTest extends AppTestBase {

    /**
     * Reads the title bar text that the hosted screen sets; the checks after a push and after a
     * pop both compare against it.
     */
    private static String title(CommonFragmentActivity act) {
        return ((TextView) act.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void pushedScreenPopsBackToTheFirst() {
        // the wallet screen, as the personal centre opens it; its withdraw entry pushes the recharge list
        CommonFragmentActivity act = Robolectric.buildActivity(CommonFragmentActivity.class,
                CommonFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), RechargeFragment.class.getName())).setup().get();
        // Kept so the pop can be checked for this very instance coming back, not merely another
        // fragment of the same class.
        Fragment wallet = act.getTopFragment();
        assertTrue(wallet instanceof RechargeFragment);
        assertEquals("我的钱包", title(act));

        act.findViewById(R.id.ll_withdraw).performClick();
        // Read only after idle(), so the main-thread work queued by the click has run and the push
        // has taken effect.
        idle();
        assertTrue(act.getTopFragment() instanceof RechargeListFragment);
        assertEquals("充值列表", title(act));

        act.onBackPressed();
        idle();
        // assertSame proves the back press restored the wallet object itself rather than building
        // a new one.
        assertSame(wallet, act.getTopFragment());
        // only the wallet's onFragmentEvent sets this title again
        assertEquals("我的钱包", title(act));
    }

    /**
     * Filled inside the callback in send; done is set last and is the flag the wait loop polls.
     */
    static class Result {
        String content;
        JSONObject json;
        boolean success;
        boolean onMainThread;
        boolean done;
    }

    /**
     * Waits up to 10 s of wall time, alternating idle() with 10 ms sleeps so work posted back to
     * the main looper gets run; an interrupt ends the wait early, and the assert then fails naming
     * the path if no answer came.
     */
    private static Result send(int loginMode, String path) {
        final Result r = new Result();
        new ApiRequest(ApiRequest.apiHost + path, loginMode).get(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object request, String content, JSONObject json, boolean success) {
                r.content = content;
                r.json = json;
                r.success = success;
                // Recorded inside the callback, because afterwards the test thread can no longer
                // tell which thread delivered the result.
                r.onMainThread = Looper.myLooper() == Looper.getMainLooper();
                r.done = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!r.done && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue("no answer for " + path, r.done);
        return r;
    }

    @Test
    public void signedRequestReachesTheServerAndAnswersOnTheMainThread() {
        // Confirms requests go to the test server before any parameter is read back from it.
        assertEquals(server.baseUrl(), ApiRequest.apiHost);
        Result r = send(ApiRequest.LOGIN_NONE, "/home/platform_msg");
        assertTrue(r.success);
        assertTrue(r.onMainThread);
        assertEquals(1, r.json.optInt("status"));

        List<Map<String, String>> got = server.requests("/home/platform_msg");
        // The last recorded request to this path is the one send just made.
        Map<String, String> params = got.get(got.size() - 1);
        assertEquals("android", params.get("app_os"));
        assertEquals("V305", params.get("iver"));
        assertTrue(params.containsKey("app_id") && params.containsKey("ts") && params.containsKey("app_ver"));

        // the sign the app computes over what the server received
        NamePairsList sent = new NamePairsList();
        // Rebuilds the parameter list from what actually arrived, leaving out data_sign so the app
        // can compute it again.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("data_sign")) {
                sent.add(e.getKey(), e.getValue());
            }
        }
        ApiRequest.signParams(sent);
        String sign = null;
        // Only the last pair's value survives the loop, so the check relies on signParams placing
        // the sign at the end of the list.
        for (NameValuePair p : sent) {
            sign = p.getValue();
        }
        assertEquals(sign, params.get("data_sign"));
    }

    @Test
    public void loginRequiredRequestIsNotSentWhileLoggedOut() {
        // Counted before sending, so an unchanged count afterwards shows nothing reached the
        // server.
        int before = server.requests("/order_buyer/get_order_cnt").size();
        Result r = send(ApiRequest.LOGIN_REQUIRED, "/order_buyer/get_order_cnt");
        // The callback still fires, with this text as content and no JSON, although no request
        // went out.
        assertEquals("未登录!", r.content);
        assertNull(r.json);
        assertFalse(r.success);
        assertEquals(before, server.requests("/order_buyer/get_order_cnt").size());
    }
}
