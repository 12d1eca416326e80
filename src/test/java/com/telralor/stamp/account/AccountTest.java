package com.telralor.stamp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telralor.stamp.R;
import com.telralor.stamp.core.CoreTestBase;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.launch.LaunchActivity;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.stub.ApiStandIn;
import com.telralor.stamp.ui.NewLoginFragment;
import com.telralor.stamp.ui.minefragment.PersonerInfoFragment;
import com.telralor.stamp.ui.minefragment.SetPersonerInfoFragment;
import com.telralor.stamp.user.UserSign;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Log in, saved accounts, auto-login, register and passwords, log out, sign-in, device. */
public class AccountTest extends CoreTestBase {

    private static final String NEW_PHONE = "13900000077";

    /** The login screen as a logged-out user reaches it: the wallet entry of the personal centre. */
    private CommonFragmentActivity openLogin() {
        CommonFragmentActivity centre = open(PersonerInfoFragment.class, null);
        centre.findViewById(R.id.ll_myWallet).performClick();
        CommonFragmentActivity login = follow(centre);
        // Guards the route: if the wallet entry opened some other screen, the test stops here
        // instead of typing into missing fields.
        assertTrue(top(login) instanceof NewLoginFragment);
        return login;
    }

    /**
     * Linear scan of the snapshot's users array by exact phone match. It returns null when no
     * entry matches, so callers test for null.
     */
    private static JsonObject user(String phone) {
        for (JsonElement e : server.snapshot().getAsJsonArray("users")) {
            if (phone.equals(e.getAsJsonObject().get("phone").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void logInByPasswordSavesTheAccountAndLogsInAgainOnTheNextStart() {
        CommonFragmentActivity login = openLogin();
        type(login.getWindow().getDecorView(), R.id.et_phone, ApiStandIn.TEST_PHONE);
        type(login.getWindow().getDecorView(), R.id.et_password, "wrong-password");
        // A wrong password goes first, so the error tip and the still logged-out state are checked
        // before the real login.
        clickAndWait(login.findViewById(R.id.tv_submit), "/user/login");
        assertEquals("密码错误", text(login.getWindow().getDecorView(), R.id.tv_login_tips));
        assertFalse(ServiceLocator.getDataService().isLoggedIn());

        type(login.getWindow().getDecorView(), R.id.et_password, ApiStandIn.TEST_PASSWORD);
        // A plain click rather than clickAndWait, because success is observed through the activity
        // finishing.
        login.findViewById(R.id.tv_submit).performClick();
        waitFor(login::isFinishing);
        assertTrue(ServiceLocator.getDataService().isLoggedIn());
        // Login is expected to be followed by a device-info update, and the wait passes once count
        // reports at least one.
        waitFor(() -> count("/user/update_user_device_info") > 0);

        // the saved account is offered on the login screen
        CommonFragmentActivity again = open(NewLoginFragment.class, null);
        LinearLayout saved = again.findViewById(R.id.ll_saved_accounts);
        // The saved list fills in after the screen opens, so its children are polled instead of
        // read at once.
        waitFor(() -> saved.getChildCount() > 0);
        assertTrue(text(saved).contains(ApiStandIn.TEST_PHONE));

        // another account, then the first again: the account logged in last is listed first
        logIn("13800000002", "test456");
        logIn(ApiStandIn.TEST_PHONE, ApiStandIn.TEST_PASSWORD);
        LinearLayout saved2 = open(NewLoginFragment.class, null).findViewById(R.id.ll_saved_accounts);
        // Two distinct phones have logged in, so exactly two entries are expected and logging in
        // again must not add a duplicate; startsWith checks that the latest login is listed first.
        waitFor(() -> saved2.getChildCount() == 2);
        assertTrue(text(saved2), text(saved2).startsWith(ApiStandIn.TEST_PHONE));

        // next start: the splash logs in with the saved session
        restartProcess();
        // After restartProcess the new core reports logged out, so any later login has to come
        // from the saved session.
        assertFalse(ServiceLocator.getDataService().isLoggedIn());
        // The count before launch; the wait needs it to rise and the user to be logged in, which
        // shows that the splash itself sent a login.
        int logins = count("/user/login");
        LaunchActivity launch = start(LaunchActivity.class, null);
        follow(launch);
        waitFor(() -> count("/user/login") > logins && ServiceLocator.getDataService().isLoggedIn());
    }

    @Test
    public void logInBySmsCode() {
        CommonFragmentActivity login = openLogin();
        View root = login.getWindow().getDecorView();
        root.findViewById(R.id.tv_mode_vcode).performClick();
        type(root, R.id.et_phone, ApiStandIn.TEST_PHONE);
        clickAndWait(root.findViewById(R.id.tv_send_vcode), "/user/send_vcode");
        String code = server.lastSmsCode(ApiStandIn.TEST_PHONE);

        // Picks a code sure to differ from the real one: 111111 if the real code is 000000, else
        // 000000.
        type(root, R.id.et_vcode, "000000".equals(code) ? "111111" : "000000");
        clickAndWait(root.findViewById(R.id.tv_submit), "/user/vcode_login");
        assertEquals("验证码错误", text(root, R.id.tv_login_tips));

        type(root, R.id.et_vcode, code);
        root.findViewById(R.id.tv_submit).performClick();
        waitFor(login::isFinishing);
        assertTrue(ServiceLocator.getDataService().isLoggedIn());

        // next start: the splash logs in by itself with the password the server answered
        restartProcess();
        int logins = count("/user/login");
        follow(start(LaunchActivity.class, null));
        waitFor(() -> count("/user/login") > logins && ServiceLocator.getDataService().isLoggedIn());
    }

    @Test
    public void registerFindAndModifyPassword() {
        CommonFragmentActivity login = openLogin();
        View root = login.getWindow().getDecorView();
        // register with a wrong code, then the real one
        root.findViewById(R.id.tv_mode_register).performClick();
        type(root, R.id.et_phone, NEW_PHONE);
        clickAndWait(root.findViewById(R.id.tv_send_vcode), "/user/send_vcode");
        type(root, R.id.et_password, "first1");
        type(root, R.id.et_vcode, "x");
        clickAndWait(root.findViewById(R.id.tv_submit), "/user/regist");
        assertEquals("验证码错误", text(root, R.id.tv_login_tips));
        type(root, R.id.et_vcode, server.lastSmsCode(NEW_PHONE));
        clickAndWait(root.findViewById(R.id.tv_submit), "/user/regist");
        assertEquals("注册成功", text(root, R.id.tv_login_tips));
        assertTrue(user(NEW_PHONE) != null);

        // find the password: a new one set with an SMS code
        root.findViewById(R.id.tv_mode_find).performClick();
        // The phone field is not retyped, so the number entered during registration is used for
        // the find request.
        clickAndWait(root.findViewById(R.id.tv_send_vcode), "/user/send_vcode");
        type(root, R.id.et_password, "second2");
        type(root, R.id.et_vcode, server.lastSmsCode(NEW_PHONE));
        clickAndWait(root.findViewById(R.id.tv_submit), "/user/find_login_password");
        assertEquals("设置成功", text(root, R.id.tv_login_tips));

        // log in with it, then modify it (a wrong old password first)
        type(root, R.id.et_password, "second2");
        clickAndWait(root.findViewById(R.id.tv_submit), "/user/login");
        assertTrue(ServiceLocator.getDataService().isLoggedIn());
        // A new login activity for modify mode, so the phone has to be typed again here.
        CommonFragmentActivity modify = open(NewLoginFragment.class, null);
        View m = modify.getWindow().getDecorView();
        m.findViewById(R.id.tv_mode_modify).performClick();
        type(m, R.id.et_phone, NEW_PHONE);
        type(m, R.id.et_old_password, "nope");
        type(m, R.id.et_password, "third3");
        clickAndWait(m.findViewById(R.id.tv_submit), "/user/modify_login_password");
        assertEquals("原密码错误", text(m, R.id.tv_login_tips));
        type(m, R.id.et_old_password, "second2");
        clickAndWait(m.findViewById(R.id.tv_submit), "/user/modify_login_password");
        assertEquals("修改成功", text(m, R.id.tv_login_tips));
        // the remembered account logs in with the new password
        boolean[] ok = new boolean[2];
        // Shows that the saved credentials follow the change: loginSaved must succeed after the
        // modify. ok[0] marks that the callback ran, and ok[1] holds its result.
        ServiceLocator.getDataService().loginSaved((isOk, u, err) -> {
            ok[0] = true;
            ok[1] = isOk;
        });
        waitFor(() -> ok[0]);
        assertTrue(ok[1]);
    }

    @Test
    public void logOutFromSettings() {
        logIn();
        CommonFragmentActivity settings = open(SetPersonerInfoFragment.class, null);
        settings.findViewById(R.id.tv_quitLogin).performClick();
        // Idles so that the confirmation popup opened by the click exists before it is looked up.
        idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.confirm_ok).performClick();
        waitFor(settings::isFinishing);
        assertFalse(ServiceLocator.getDataService().isLoggedIn());
        // The saved session id must be the empty string. If the key were removed, the default x
        // would come back and this would also fail.
        assertEquals("", RuntimeEnvironment.getApplication()
                .getSharedPreferences(LoginManager.PREFS_LOGIN_CTRL, Context.MODE_PRIVATE)
                .getString("last_login_sessionid", "x"));
        assertEquals(1, count("/user/logout"));
    }

    @Test
    public void logOutThroughLoginManager() {
        logIn();
        int[] code = {-1};
        ServiceLocator.getDataService().logout(c -> code[0] = c);
        // code starts at -1, so the wait ends only when the callback reports 0.
        waitFor(() -> code[0] == 0);
        assertFalse(ServiceLocator.getDataService().isLoggedIn());
        // Logging out through the service must also turn off auto-login.
        assertFalse(ServiceLocator.getDataService().canAutoLogin());
    }

    /** Records what UserSign reports. */
    static class SignResult implements UserSign.SignCallback {
        /**
         * Both stay null until their callback runs, so waits poll for non-null; Boolean lets an
         * unset value be told apart from false.
         */
        Boolean signed;
        Boolean loaded;

        public boolean isEnabled() {
            return true;
        }

        public void onSignResult(boolean ok) {
            signed = ok;
        }

        public void onSignInfoLoaded(boolean ok) {
            loaded = ok;
        }
    }

    @Test
    public void dailySignIn() {
        logIn();
        SignResult first = new SignResult();
        UserSign.getInstance().signIn(first);
        waitFor(() -> first.signed != null);
        assertTrue(first.signed);
        assertTrue(UserSign.getInstance().isSignedToday());

        SignResult again = new SignResult();
        UserSign.getInstance().signIn(again);
        waitFor(() -> again.signed != null);
        // A second sign-in on the same day is reported as not signed.
        assertFalse(again.signed);

        SignResult info = new SignResult();
        UserSign.getInstance().loadSignInfo(info);
        waitFor(() -> info.loaded != null);
        assertTrue(info.loaded);
        // After the single sign-in above, getPersistDays is expected to return 1.
        assertEquals(1, UserSign.getInstance().getPersistDays());
    }

    @Test
    public void deviceRegisteredAtLaunch() {
        // Counted before launch, so that index before in the recorded list is the request this
        // launch sent.
        int before = count("/user/first_time_save_device");
        start(LaunchActivity.class, null);
        waitFor(() -> count("/user/first_time_save_device") > before);
        assertEquals(com.telralor.stamp.GameApp.deviceId,
                server.requests("/user/first_time_save_device").get(before).get("device_id"));
    }
}
