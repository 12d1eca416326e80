package com.telralor.stamp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.pay.PayConfig;
import com.telralor.stamp.stub.ApiStandIn;
import com.telralor.stamp.ui.MainActivity;
import com.telralor.stamp.ui.NewLoginFragment;
import com.telralor.stamp.ui.minefragment.MyMessageFragment;
import com.telralor.stamp.ui.minefragment.PersonerInfoFragment;
import com.telralor.stamp.ui.minefragment.RechargeListFragment;
import com.telralor.stamp.ui.minefragment.SetPersonerInfoFragment;
import com.telralor.stamp.ui.minefragment.StructureFragment;
import com.telralor.stamp.ui.pay.PayGoodsActivity;
import com.telralor.stamp.ui.shopping.MyOrderCentreFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Personal centre, profile, settings, wallet, recharge, funds detail, messages. */
public class PersonalCentreTest extends CoreTestBase {

    private static JsonObject testUser() {
        return server.snapshot().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /**
     * Lays the list out, waits for at least one row, and returns all row texts joined with "|", so
     * a contains check can match text in any row.
     */
    private static String rowsText(RecyclerView rv) {
        return text(recycler(rv, 1));
    }

    @Test
    public void personalCentreShowsNameAndOrderBadges() {
        // Opened before logIn, so the centre shows the login prompt, and a tap on messages starts
        // the login screen instead of the message list.
        CommonFragmentActivity loggedOut = open(PersonerInfoFragment.class, null);
        assertEquals("点击登录", text(loggedOut.getWindow().getDecorView(), R.id.tv_personal_name));
        loggedOut.findViewById(R.id.ll_myMessage).performClick();
        assertTrue(top(follow(loggedOut)) instanceof NewLoginFragment);

        logIn();
        // The count is taken before the screen opens, so the wait passes only on this screen's own
        // order-count request and not on one left over from an earlier test in the class.
        int before = count("/order_buyer/get_order_cnt");
        CommonFragmentActivity centre = open(PersonerInfoFragment.class, null);
        View root = centre.getWindow().getDecorView();
        // Both conditions are needed: the request count grows as soon as the request is recorded,
        // but the badge text fills only after the reply lands on the main looper.
        waitFor(() -> count("/order_buyer/get_order_cnt") > before && text(root, R.id.view_wait_pay_order).length() > 0);
        assertEquals(testUser().get("nick_name").getAsString(), text(root, R.id.tv_personal_name));
        assertEquals("1", text(root, R.id.view_wait_pay_order));
        assertEquals("1", text(root, R.id.view_refund_order));

        root.findViewById(R.id.view_wait_deliver_order).performClick();
        // The order tab is not started. The test only checks the recorded intent: the hosted
        // fragment class and the wait-deliver tab key it carries.
        Intent orders = shadowOf(centre).getNextStartedActivity();
        assertEquals(MyOrderCentreFragment.class.getName(), orders.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals(MyOrderCentreFragment.TAB_WAIT_DELIVER, orders.getIntExtra(MyOrderCentreFragment.pageTypeKey, -1));
    }

    @Test
    public void editNicknameAndAvatar() throws Exception {
        logIn();
        CommonFragmentActivity settings = open(SetPersonerInfoFragment.class, null);
        settings.findViewById(R.id.tv_change_personal_info).performClick();
        CommonFragmentActivity edit = follow(settings);
        View root = edit.getWindow().getDecorView();
        assertEquals(testUser().get("nick_name").getAsString(), text(root, R.id.et_nickName));

        // the picker closed with nothing picked
        root.findViewById(R.id.ll_selectHeadPic).performClick();
        // Robolectric records the picker request but does not launch it, so the test starts the
        // picker from that same intent and later feeds the result back by hand.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        CommonFragmentActivity picker = start(CommonFragmentActivity.class, pick);
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        // A cancelled pick is delivered with null data, as Android does when a picker is left with
        // back.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_CANCELED, null);

        // an empty nickname is refused and kept out
        type(root, R.id.et_nickName, "");
        root.findViewById(R.id.tv_saveInfo).performClick();
        // With 0 as the baseline, this passes once any update_user_info request has been recorded;
        // settle then lets the reply land, so the toast checked next is the one for this save.
        waitRequest("/user/update_user_info", 0);
        assertEquals("昵称不能为空", toast());
        assertFalse(edit.isFinishing());

        // a camera photo, which sits in the camera folder's own subfolder
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // mkdirs creates the Camera folder and its parents when they are missing; when they
        // already exist it only returns false, so the write below still works.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "avatar.png"))) {
            // A real 64 by 64 PNG is written so the name passes the picker's ".png" filter and the
            // avatar upload has image content; the picker finds it through its DCIM/Camera entry.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        root.findViewById(R.id.ll_selectHeadPic).performClick();
        pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        picker = start(CommonFragmentActivity.class, pick);
        ((ViewGroup) picker.findViewById(R.id.ll_pictures)).getChildAt(0).performClick();
        // Tapping the first row finishes the picker with RESULT_OK and the path; its result code
        // and intent are then passed to the edit screen as Android would pass them.
        assertTrue(picker.isFinishing());
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        type(root, R.id.et_nickName, "新昵称");
        String oldHead = testUser().get("head_url").getAsString();
        root.findViewById(R.id.tv_saveInfo).performClick();
        // More than 1 because the refused empty-nickname save already sent one update_user_info
        // request; this save must send a second one plus the avatar upload.
        waitFor(() -> count("/user/update_user_info") > 1 && count("/currencyMarket/user/update_user_avatar") > 0);
        // The edit screen closes only after the save has gone through, so a finishing screen marks
        // success.
        waitFor(edit::isFinishing);
        assertEquals("新昵称", testUser().get("nick_name").getAsString());
        // The stored head_url is checked only for a change, since the new value is set on the
        // server side.
        assertNotEquals(oldHead, testUser().get("head_url").getAsString());
    }

    @Test
    public void settingsShowVersionAndClearTheCache() throws Exception {
        logIn();
        // The file goes in the app's cache folder so it counts toward the size the settings screen
        // shows.
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        CommonFragmentActivity settings = open(SetPersonerInfoFragment.class, null);
        View root = settings.getWindow().getDecorView();
        assertEquals("当前版本 1.0.0", text(root, R.id.tv_version));
        // 4096 bytes divided by 1024 gives 4, shown as "(4KB)".
        assertEquals("(4KB)", text(root, R.id.tv_cacheSize));
        assertEquals(ApiStandIn.TEST_PHONE, text(root, R.id.tv_name));
        root.findViewById(R.id.ll_clear_cache).performClick();
        // Checked with no wait, so clearing and the size refresh must happen within the click
        // itself.
        assertEquals("(0KB)", text(root, R.id.tv_cacheSize));
        assertEquals("缓存清除成功!", toast());
        assertTrue(!junk.exists());
    }

    @Test
    public void walletRechargeAndFundsDetail() {
        logIn();
        CommonFragmentActivity centre = open(PersonerInfoFragment.class, null);
        centre.findViewById(R.id.ll_myWallet).performClick();
        CommonFragmentActivity wallet = follow(centre);
        View root = wallet.getWindow().getDecorView();
        // The balance text fills only after the wallet's reply lands, so the test waits for it
        // before reading the other amount.
        waitFor(() -> text(root, R.id.tv_myBlance).contains("500"));
        assertTrue(text(root, R.id.tv_myConsumeBlance).startsWith("20"));

        // funds detail
        root.findViewById(R.id.ll_structure).performClick();
        // Funds detail is pushed onto the wallet activity's own fragment stack, so top reads it
        // instead of following a new activity.
        StructureFragment bills = top(wallet);
        assertTrue(rowsText((RecyclerView) bills.getView().findViewById(R.id.mRVStructure)).contains("支付宝充值"));
        wallet.onBackPressed();
        // Idling lets the pop run, so the wallet's views are back in place before the next click.
        idle();

        // recharge: no channel chosen, then 100 by Alipay
        root.findViewById(R.id.ll_withdraw).performClick();
        RechargeListFragment recharge = top(wallet);
        RecyclerView amounts = recharge.getView().findViewById(R.id.mRVRechartList);
        assertTrue(rowsText(amounts).contains("100.0优惠5"));
        recharge.getView().findViewById(R.id.tv_toRechart).performClick();
        // Pressing recharge with no payment method chosen only shows a toast and starts nothing.
        assertEquals("请选择支付方式", toast());
        amounts.getChildAt(1).performClick();
        // The list is laid out again so the rows reflect the amount just picked before the channel
        // is chosen.
        layOut(amounts);
        recharge.getView().findViewById(R.id.cb_alipay).performClick();
        recharge.getView().findViewById(R.id.tv_toRechart).performClick();
        // Payment runs in its own activity, started for a result. Its intent carries the
        // PayConfig, which should hold the 100 amount, the Alipay channel and the recharge event
        // name.
        Intent pay = shadowOf(wallet).getNextStartedActivityForResult().intent;
        assertEquals(PayGoodsActivity.class.getName(), pay.getComponent().getClassName());
        PayConfig config = (PayConfig) pay.getSerializableExtra(PayGoodsActivity.PAY_DATA_KEY);
        assertEquals(100f, config.amount, 0.001);
        assertEquals(PayConfig.PayChannel.EnPay_AliPay, config.channel);
        assertEquals(PayConfig.RECHARGE_LOCK_EVENT, config.eventName);

        // the payment stand-in answers unpaid: the screen says so and stays
        Intent unpaid = new Intent();
        // Builds the result a payment screen would return for a cancelled payment, keyed by the
        // same event name as the request.
        com.telralor.stamp.pay.PayResult.writeToIntent(unpaid, config.eventName, com.telralor.stamp.pay.PayResult.RESULT_CANCEL, "");
        shadowOf(wallet).receiveResult(pay, Activity.RESULT_CANCELED, unpaid);
        assertEquals("支付取消", toast());
        // A cancelled payment leaves the wallet open, with only the toast shown.
        assertTrue(!wallet.isFinishing());
    }

    @Test
    public void myMessages() {
        logIn();
        CommonFragmentActivity centre = open(PersonerInfoFragment.class, null);
        centre.findViewById(R.id.ll_myMessage).performClick();
        CommonFragmentActivity messages = follow(centre);
        // The message list is the top fragment of the activity that the centre started.
        MyMessageFragment screen = top(messages);
        String rows = rowsText((RecyclerView) screen.getView().findViewById(R.id.mRVOrderMessage));
        assertTrue(rows, rows.contains("订单O1003已发货"));
    }

    @Test
    public void customerServiceQqGroups() {
        MainActivity main = start(MainActivity.class, null);
        // The main screen is started without an intent; tapping the service icon first fetches the
        // wholesale QQ group, then shows a confirm popup with the group number.
        clickAndWait(main.findViewById(R.id.iv_customerService), "/appqq/get_pifa_qq_group");
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("加入批发客服QQ群100000001", text(popup, R.id.confirm_tip));
        popup.findViewById(R.id.confirm_ok).performClick();
        Intent qq = shadowOf(main).getNextStartedActivity();
        assertTrue(qq.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        // The key is URL-encoded inside the url parameter, so "k=pifakey001" appears as
        // "k%3Dpifakey001".
        assertTrue(qq.getDataString().endsWith("k%3Dpifakey001"));

        // the home feed's tile for the stamp-swap group
        View tile = main.findViewById(R.id.ll_firstTwoTab);
        clickAndWait(tile, "/appqq/get_jiyou_qq_group");
        // get(0) is the first request to this path in the class; the tile must send "swap" as its
        // type.
        assertEquals("swap", server.requests("/appqq/get_jiyou_qq_group").get(0).get("type"));
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("加入换票QQ群100000003", text(popup, R.id.confirm_tip));
    }
}
