/*
 * Keeps login state for the app: the last session lives in SharedPreferences, remembered accounts
 * live in an ORMLite table, and the class calls the login, logout and device-info endpoints. Every
 * session write goes through saveSession, which reloads currentSession from the preferences so the
 * in-memory copy matches what is stored. A login runs through LoginTask, which on success saves
 * the session and account, sets the state to LOGIN and reports back only after PayManager
 * refreshes user info. Database work runs in AsyncTask subclasses whose callbacks fire on the main
 * thread, and UserManager is notified with 0 at construction, 1 after a login attempt and 2 after
 * a logout.
 */
package com.telralor.stamp.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.RequestSigner;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.jiyou.chongnengbase.ext_basic.NamePairsList;
import com.telralor.stamp.GameApp;
import com.telralor.stamp.core.PayManager;
import com.telralor.stamp.user.UserInfo;
import com.telralor.stamp.user.UserManager;
import com.telralor.stamp.user.UserSign;
import com.telralor.stamp.module.Module;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.NewLoginActivity;
import com.telralor.stamp.util.ResultListener;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginManager extends Module {

    // 公共常量------------------------------------
    public static final String PREFS_LOGIN_CTRL = "login_ctrl_info";

    public static enum LoginState {
        UNKNOWN,
        LOADING,
        LOGIN,
        LOGOUT
    };

    // ------------------------------------
    private static final String ACCOUNT_TABLE = "login_accountinfo";

    /**
     * Stays null if AccountDbHelper throws in the constructor; the account tasks then catch the
     * resulting exception inside their try blocks and print it.
     */
    Dao<AccountInfo, String> accountDao;

    /**
     * Starts as null rather than UNKNOWN and is set only by LoginTask, clearSession and
     * logoutLocal; LOADING covers the time a login request is in flight.
     */
    private LoginState loginState;

    /**
     * The constructor fills this through setSession, and every later save reloads it, so after
     * construction it is not null.
     */
    private SessionInfo currentSession = null;
    /**
     * Read only by indexOf, which gives -1 for any id without an entry.
     */
    private HashMap<String, Integer> accountIndexMap = null;

    private static final String KEY_USER_HEADER = "item_user_header";
    private static final String KEY_ACCOUNT_ID = "item_account_id";
    private static final String KEY_PASSWORD = "item_password";
    private static final String KEY_PASSWORD_LENGTH = "item_password_length";

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss zz";

    /**
     * Lets updateDeviceInfo send one device report and then refuse more until a logout resets the
     * flag.
     */
    private boolean deviceInfoUpdating = false;

    public LoginManager(Context ctx) {
        super(ctx);
        try {
            accountDao = AccountDbHelper.getInstance(context).getDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
        accountIndexMap = new HashMap<String, Integer>();

        // Passing null skips the save step, so this only loads the stored session, or the defaults
        // from loadSession when nothing is stored yet.
        setSession((SessionInfo) null);

        // 发通知
        UserManager.notifyUserDataChanged(0);
    }

    /**
     * A non-null session is written to the preferences first; currentSession is then always the
     * reloaded stored copy, not the object passed in.
     */
    public void setSession(SessionInfo info) {

        currentSession = info;
        if (currentSession != null) {
            saveSession(currentSession);
        }
        currentSession = loadSession();
    }

    /**
     * Valid only when PayManager allows auto-login, the last login is at most 30 whole days old
     * and the stored session has its own auto-login flag set.
     */
    public boolean isSessionValid() {
        boolean ret = false;
        if (PayManager.getInstance().isAutoLogin()) {
            Long curr_time = System.currentTimeMillis();
            Long last_time = currentSession.getLoginTime();
            // Integer division drops partial days: 30 days and 23 hours gives 30 and still passes,
            // 31 days fails, and a cleared session with login time 0 gives a huge count and fails.
            Long last_days = (curr_time - last_time) / (3600 * 24 * 1000);
            if (last_days <= 30) {
                ret = currentSession.isAutoLogin();
            }
        }
        return ret;
    }

    public boolean canAutoLogin() {
        return isSessionValid();
    }

    /**
     * Uses the new password the server returned at the last login, not the password the user
     * typed.
     */
    public void autoLogin(LoginCallbacks.LoginResultCallback callback) {
        loginWithNewPassword(callback);
    }

    public void clear() {
        logoutLocal();
    }

    public String getAccountId() {
        return currentSession.getAccountId();
    }

    public String getPassword() {
        return currentSession.getPassword();
    }

    public String getSessionId() {
        return currentSession.getSessionId();
    }

    public String getLoginPassword() {
        return currentSession.getPassword();
    }

    public int indexOf(String accountId) {

        Integer ret = accountIndexMap.get(accountId);
        return ret == null ? -1 : ret;
    }

    public boolean isLoggedIn() {
        return loginState == LoginState.LOGIN;
    }

    public LoginState getLoginState() {
        return loginState;
    }

    // 从数据库中取得数据
    public void loadAccounts(LoginCallbacks.AccountsLoadedCallback callback) {
        LoadAccountsTask loadTask = new LoadAccountsTask();
        loadTask.execute(callback);
    }

    // 保存accountInfo
    public void saveAccount(AccountInfo accountInfo, LoginCallbacks.AccountsLoadedCallback callback) {
        // Stamped here so the list query, which orders by timestamp descending, puts the account
        // just saved first.
        accountInfo.setTimestamp(System.currentTimeMillis());
        SaveAccountTask task = new SaveAccountTask();
        task.start(accountInfo, callback);
    }

    // 删除账号
    public void deleteAccount(String AccountId, LoginCallbacks.AccountsLoadedCallback callback) {
        DeleteAccountTask task = new DeleteAccountTask();
        task.start(AccountId, callback);
    }

    /**
     * Each entry holds header, id and password under the KEY_ constants; nickname and password
     * length are not copied.
     */
    private void addAccountToList(ArrayList<HashMap<String, Object>> accountsList, AccountInfo accountInfo) {
        HashMap<String, Object> accountItemEntry = new HashMap<String, Object>();
        accountItemEntry.put(KEY_USER_HEADER, accountInfo.getUserHeader());
        accountItemEntry.put(KEY_ACCOUNT_ID, accountInfo.getAccountId());
        accountItemEntry.put(KEY_PASSWORD, accountInfo.getPassword());
        accountsList.add(accountItemEntry);
    }

    public void login(boolean isVcode, String userId, String userSecret, LoginCallbacks.LoginResultCallback callback) {
        LoginTask task = new LoginTask();
        task.login(isVcode, userId, userSecret, callback);
    }

    public void loginSaved(LoginCallbacks.LoginResultCallback callback) {
        LoginTask task = new LoginTask();
        // Logs in again with the password the user typed at the last login, unlike
        // loginWithNewPassword.
        task.login(false, currentSession.getAccountId(), currentSession.getPassword(), callback);
    }

    public void loginWithNewPassword(LoginCallbacks.LoginResultCallback callback) {
        LoginTask task = new LoginTask();
        task.login(false, currentSession.getAccountId(), currentSession.getNewPassword(), callback);
    }

    /**
     * Calls the mall logout endpoint, then, whatever the result, logs in again with the stored
     * account id and password and reports through callback.
     */
    public void logoutMall(final LoginCallbacks.LoginResultCallback callback) {
        // 通知服务器

        String url = ApiRequest.apiHost + "/mall/index.php/user/logout";
        NamePairsList postParam = new NamePairsList();
        // The device id is sent only when it is non-empty.
        if (GameApp.deviceId.length() > 0) {
            postParam.add("device_id", GameApp.deviceId);
        }

        ApiRequest request = new ApiRequest(url, 1);
        request.getWith(postParam, new ResultListener() {

            @Override
            public boolean isEnabled() {
                return true;
            }

            public void onResult(Object resultObj, String strInfo, boolean isSuccess) {

                LoginTask task = new LoginTask();
                task.login(false, currentSession.getAccountId(), currentSession.getPassword(), callback);
            }

        });
    }

    /**
     * Once the server replies, success or not, the local session is cleared; two ClearSessionTasks
     * are started, so callback.onCode runs once per task.
     */
    public void logout(final LoginCallbacks.CodeCallback callback) {
        // 通知服务器

        String url = ApiRequest.apiHost + "/user/logout";
        ApiRequest request = new ApiRequest(url, 1);
        if (GameApp.deviceId.length() > 0) {
            request.addParam("device_id", GameApp.deviceId);
        }

        request.get(new ApiRequest.ApiCallback() {

            @Override
            public void onResult(Object resultObj, String strInfo, JSONObject json, boolean isSuccess) {

                ClearSessionTask task = new ClearSessionTask();
                task.start(currentSession.getAccountId(), callback);
                task = new ClearSessionTask();
                task.start(currentSession.getNewPassword(), callback);
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

        });
    }

    /**
     * Does nothing unless the state is LOGIN; updateDeviceInfo then sends at most one report until
     * the next logout.
     */
    public void reportDevice() {
        // 调用服务器的 update_user_device_info ,传递 device_id
        if (getLoginState() == LoginState.LOGIN) {
            updateDeviceInfo(PayManager.getInstance().getUserInfo().getSid(), true);
        }
    }

    private void updateDeviceInfo(String accId, boolean bTrue) {
        // 调用服务器的 update_user_device_info ,传递 device_id
        if (bTrue) {

            // The flag is set before the request goes out, so repeated calls during one login send
            // nothing more even if this request fails.
            if (deviceInfoUpdating == false && GameApp.deviceId.length() > 0) {
                deviceInfoUpdating = true;
                String url = ApiRequest.apiHost + "/user/update_user_device_info";
                ApiRequest request = new ApiRequest(url, 1);
                request.addParam("device_id", GameApp.deviceId);

                // No listener is given, so the server reply is not checked.
                request.get((ResultListener) null);
            }
        } else {
            // A false argument only re-arms the guard; logoutLocal and ClearSessionTask call it
            // this way.
            deviceInfoUpdating = false;
        }
    }

    //-------------------------------------------------------------------------------------------------
    private void saveSession(SessionInfo session) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_LOGIN_CTRL, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("auto_login", session.isAutoLogin());
        edit.putString("last_login_accountid", session.getAccountId());
        edit.putString("last_login_password", session.getPassword());
        edit.putLong("last_login_time", session.getLoginTime());
        edit.putString("last_login_sessionid", session.getSessionId());
        edit.putString("last_login_new_password", session.getNewPassword());

        // commit writes synchronously, so the loadSession call right after sees the values just
        // put.
        edit.commit();

        currentSession = loadSession();
    }

    /**
     * Missing keys give empty strings, false auto-login and time 0; with time 0, isSessionValid
     * returns false.
     */
    private SessionInfo loadSession() {
        SessionInfo session = new SessionInfo();
        SharedPreferences sp = context.getSharedPreferences(PREFS_LOGIN_CTRL, Context.MODE_PRIVATE);

        session.setAutoLogin(sp.getBoolean("auto_login", false));
        session.setAccountId(sp.getString("last_login_accountid", ""));
        session.setPassword(sp.getString("last_login_password", ""));
        session.setLoginTime(sp.getLong("last_login_time", 0));
        session.setSessionId(sp.getString("last_login_sessionid", ""));
        session.setNewPassword(sp.getString("last_login_new_password", ""));

        return session;
    }

    /**
     * Keeps the rest of the stored session and replaces only its password, then replaces the table
     * row by deleting it and saving a new one with no header or nickname; both table steps run as
     * background tasks with no callback.
     */
    public void rememberAccount(String accountId, String accountPassword) {
        SessionInfo session = loadSession();

        session.setPassword(accountPassword);
        saveSession(session);

        deleteAccount(accountId, null);
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountId(accountId);
        accountInfo.setPassword(accountPassword);
        accountInfo.setUserHeader(null);
        accountInfo.setNickname(null);
        saveAccount(accountInfo, null);
    }

    /**
     * Resets auto-login, account id, password, login time and session id; the new password is not
     * set here.
     */
    private void clearSession(boolean noticeExpired) {

        SessionInfo session = new SessionInfo();

        session.setAutoLogin(false);
        session.setAccountId("");
        session.setPassword("");
        session.setLoginTime(0);
        session.setSessionId("");

        saveSession(session);

        loginState = LoginState.LOGOUT;

        if (noticeExpired) {
            String notice = "登录信息失效，请重新登录";
            // The duration argument is the message length.
            ToastUtil.show(getContext(), notice, notice.length());

            Intent intent = new Intent(getContext(), NewLoginActivity.class);
            // NEW_TASK lets the login screen start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getContext().startActivity(intent);
        }
    }

    /**
     * Copies the server fields onto the given UserInfo and returns that same object; if one lookup
     * throws, the fields before it keep their new values and the rest keep their old ones.
     */
    private UserInfo parseUserInfo(JSONObject jobjRoot, UserInfo user) {

        try {

            user.remoteId = JsonUtil.getString(jobjRoot, "userid");
            user.userId = JsonUtil.getString(jobjRoot, "sessionid");
            user.accountId = JsonUtil.getString(jobjRoot, "uuid");

            user.passportId = JsonUtil.getString(jobjRoot, "user_tips");
            user.loginToken = JsonUtil.getString(jobjRoot, "tg_uuid");
            user.nickname = JsonUtil.getString(jobjRoot, "tg_id");
            int firstIn = JsonUtil.getInt(jobjRoot, "is_wangba_tuiguang");
            // A value of 1 gives login type 2; 0, or any other value, gives 0.
            user.loginType = (firstIn == 1) ? 2 : 0;
            user.userName = JsonUtil.getString(jobjRoot, "nick_name");
            user.displayName = JsonUtil.getString(jobjRoot, "webname");
            user.remark = JsonUtil.getString(jobjRoot, "real_name");
            user.smsPhone = JsonUtil.getString(jobjRoot, "sms_phone");
            user.headUrl = JsonUtil.getString(jobjRoot, "head_url");

            UserSign userSign = UserSign.getInstance();
            userSign.reset();
            // The sign state is reset on every parse, and a missing today_sign counts as 0, so it
            // reads as not signed today.
            int todaySign = JsonUtil.optInt(jobjRoot, "today_sign", 0);
            userSign.setSignedToday(todaySign == 1);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return user;
    }

    /**
     * Does the same reset as clearSession(false), plus a code-2 notice and re-arming the
     * device-report guard so that the next login reports again.
     */
    public void logoutLocal() {
        SessionInfo session = new SessionInfo();

        session.setAutoLogin(false);
        session.setAccountId("");
        session.setPassword("");
        session.setLoginTime(0);
        session.setSessionId("");

        saveSession(session);

        loginState = LoginState.LOGOUT;

        // 发通知
        UserManager.notifyUserDataChanged(2);

        updateDeviceInfo("", false);
    }

    /**
     * Stores the user's sid as the account id, so that id is what the row is keyed on.
     */
    public void saveUserAccount(UserInfo userInfo) {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountId(userInfo.getSid());
        accountInfo.setPassword(userInfo.getPassword());
        saveAccount(accountInfo, null);
    }

    // 登陆
    // 公用
    private class LoginTask {

        /**
         * One LoginTask is made per login call, so these fields hold the inputs of a single
         * attempt for the reply handler.
         */
        boolean isVcode;
        String userId = "";
        String userSecret = "";
        String password = "";
        int resultCode = 0;
        String extra = "";
        LoginCallbacks.LoginResultCallback callback = null;

        public void login(boolean isVcode, String userId, String userSecret, LoginCallbacks.LoginResultCallback callback) {
            this.isVcode = isVcode;
            this.userId = userId;
            this.userSecret = userSecret;
            this.password = userSecret;
            this.callback = callback;

            // The state stays LOADING until the reply sets LOGIN or LOGOUT.
            loginState = LoginState.LOADING;
            String url = null;

            NamePairsList params = new NamePairsList();

            // A password login sends only the password plus the shared fields; a code login sends
            // the code as vcode and also sends the raw userid.
            if (!isVcode) {
                url = ApiRequest.apiHost + "/user/login";
                params.add("password", userSecret);
            } else {
                url = ApiRequest.apiHost + "/user/vcode_login";
                params.add("vcode", userSecret);
                params.add("userid", userId);
            }

            // The server receives a hash of the user id as accid on both paths.
            String accId = RequestSigner.hash(userId);
            params.add("accid", accId);
            params.add("app_os", "android");
            params.add("app_id", "jiyou");
            params.add("device_id", GameApp.deviceId);

            ApiRequest request = new ApiRequest(url, 0);
            request.getWith(params, new ApiRequest.ApiCallback() {

                public void onResult(Object resultObj, String strInfo, JSONObject json, boolean isSuccess) {
                    // Falls back to a default unknown-error text when neither the JSON nor the raw
                    // reply yields a message.
                    String errMsg = ApiRequest.getMessage(json, strInfo, "未知错误!");

                    if (!isSuccess) {
                        loginState = LoginState.LOGOUT;
                        LoginTask.this.notifyResult(false, errMsg);
                    } else {
                        // The user object is the one PayManager holds, so parsed fields are
                        // visible app-wide before the callback runs.
                        UserInfo user = PayManager.getInstance().getUserInfo();
                        parseUserInfo(json, user);

                        user.newPassword = JsonUtil.getString(json, "password");

                        user.setSid(LoginTask.this.userId);
                        user.setPassword(LoginTask.this.userSecret);
                        user.setNewPassword(user.newPassword);

                        // 保存登陆信息
                        SessionInfo session = new SessionInfo();
                        // Auto-login is turned on and the time set to now, which starts the 30-day
                        // window checked by isSessionValid.
                        session.setAutoLogin(true);
                        session.setAccountId(LoginTask.this.userId);
                        session.setPassword(LoginTask.this.userSecret);
                        session.setLoginTime(System.currentTimeMillis());
                        session.setSessionId(user.getUserId());
                        session.setNewPassword(user.newPassword);
                        LoginManager.this.saveSession(session);

                        // 保存最近登陆账号
                        saveUserAccount(user);
                        // The state is LOGIN before fetchUserInfo returns, so isLoggedIn is
                        // already true while the refresh runs.
                        loginState = LoginState.LOGIN;

                        // The success callback waits for this refresh and fires whatever its
                        // outcome, so a failed refresh still counts as a successful login.
                        PayManager.getInstance().fetchUserInfo(new ResultListener() {

                            @Override
                            public boolean isEnabled() {
                                return true;
                            }

                            public void onResult(Object resultObj, String strInfo, boolean isSuccess) {
                                LoginTask.this.notifyResult(true, "");
                            }
                        });

                        // 调用服务器的 update_user_device_info ,传递 device_id
                        updateDeviceInfo(user.accountId, true);
                    }
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }
            });
        }

        /**
         * Sends the code-1 notice before the caller's callback, on both success and failure.
         */
        private void notifyResult(boolean isOk, String strMsg) {

            // 发通知
            UserManager.notifyUserDataChanged(1);

            if (callback != null) {
                if (isOk) {
                    callback.onLoginResult(true, PayManager.getInstance().getUserInfo(), null);
                } else {
                    callback.onLoginResult(false, null, strMsg);
                }
            }
        }
    }

    /**
     * The callback arrives as the first execute argument; doInBackground runs the query on a
     * worker thread and onPostExecute hands the list over on the main thread.
     */
    private class LoadAccountsTask extends AsyncTask<LoginCallbacks.AccountsLoadedCallback, Void, ArrayList<HashMap<String, Object>>> {
        LoginCallbacks.AccountsLoadedCallback callback = null;

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
            finish(result);
        }

        @Override
        protected ArrayList<HashMap<String, Object>> doInBackground(LoginCallbacks.AccountsLoadedCallback... params) {
            return work(params);
        }

        protected ArrayList<HashMap<String, Object>> work(LoginCallbacks.AccountsLoadedCallback... params) {
            callback = params[0];
            ArrayList<HashMap<String, Object>> accounts = new ArrayList<HashMap<String, Object>>();
            ArrayList<AccountInfo> saveAccounts = new ArrayList<AccountInfo>();
            try {
                //get all account infos.
                final String sql = "SELECT accountid, password, userheader, password_length FROM login_accountinfo ORDER BY timestamp DESC limit 8";
                // The mapper reads the columns by position, so it relies on the order in the
                // SELECT; the fourth column, password_length, is selected but not read.
                final RawRowMapper<AccountInfo> userAccountRawRowMapper = new RawRowMapper<AccountInfo>() {
                    public AccountInfo mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        return toAccountInfo(columnNames, resultColumns);
                    }

                    private AccountInfo toAccountInfo(String[] columnNames, String[] resultColumns) throws SQLException {
                        AccountInfo res = new AccountInfo();
                        res.setAccountId(resultColumns[0]);
                        res.setPassword(resultColumns[1]);
                        res.setUserHeader(resultColumns[2]);
                        return res;
                    }
                };
                // If the query throws, the rows mapped so far, or an empty list, are still
                // returned.
                for (AccountInfo info : accountDao.queryRaw(sql, userAccountRawRowMapper)) {
                    addAccountToList(accounts, info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return accounts;
        }

        protected void finish(ArrayList<HashMap<String, Object>> result) {
            if (callback != null) {
                callback.onAccountsLoaded(result);
            }
        }
    }

    // 保存账号信息
    private class SaveAccountTask extends AsyncTask<Void, Void, Void> {
        AccountInfo accountInfo;
        LoginCallbacks.AccountsLoadedCallback callback = null;

        @Override
        protected void onPostExecute(Void result) {
            finish(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return work(params);
        }

        public void start(AccountInfo acc, LoginCallbacks.AccountsLoadedCallback callback) {
            this.accountInfo = acc;
            this.callback = callback;

            execute();
        }

        protected Void work(Void... params) {
            try {
                // Rows are created or updated by primary key when the table exists, and a plain
                // create is attempted otherwise.
                if (accountDao.isTableExists()) {
                    accountDao.createOrUpdate(accountInfo);
                } else {
                    accountDao.create(accountInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                accountDao.countOf();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * onSaved fires even when the save threw, since the exception is only printed.
         */
        protected void finish(Void result) {
            if (callback != null) {
                callback.onSaved();
            }
        }
    }

    private class DeleteAccountTask extends AsyncTask<Void, Void, Void> {
        String accountId = "";
        LoginCallbacks.AccountsLoadedCallback callback = null;
        int code;

        @Override
        protected void onPostExecute(Void result) {
            finish(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return work(params);
        }

        public void start(String csid, LoginCallbacks.AccountsLoadedCallback callback) {
            this.accountId = csid;
            this.callback = callback;

            execute();
        }

        protected Void work(Void... params) {
            try {
                // An id with no row deletes nothing, and onDeleted still fires afterward.
                accountDao.deleteById(accountId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void finish(Void result) {
            if (callback != null) {
                callback.onDeleted();
            }
        }
    }

    private class ClearSessionTask extends AsyncTask<Void, Void, Void> {
        String accountId = "";
        LoginCallbacks.CodeCallback callback = null;
        int code = 0;

        @Override
        protected void onPostExecute(Void result) {
            finish(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return work(params);
        }

        public void start(String csid, LoginCallbacks.CodeCallback callback) {
            this.accountId = csid;
            this.callback = callback;

            execute();
        }

        protected Void work(Void... params) {
            // code is never changed from 0 in this class, so the clear always runs, on the worker
            // thread, writing preferences and the login state there.
            if (code == 0) {
                clearSession(false);
            }
            return null;
        }

        /**
         * Runs on the main thread: sends the code-2 notice, reports the code, then re-arms the
         * device-report guard.
         */
        protected void finish(Void result) {

            UserManager.notifyUserDataChanged(2);

            if (callback != null) {
                callback.onCode(code);
            }

            updateDeviceInfo("", false);
        }
    }
}
