/*
 * Sends the register, password-recovery, password-change and verification-code requests to the
 * user API and routes each reply to the matching RegisterCallback method. Each request gets its
 * callback from createCallback, which records the server message in lastError and then calls
 * dispatchResult with the request type, so the right handler runs with its own default failure
 * text. A successful password change also stores the new encoded password through
 * LoginManager.rememberAccount, and a successful registration collects any coupons the server
 * returns.
 */
package com.telralor.stamp.account;

import android.content.Context;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.RequestSigner;
import com.telralor.jiyou.chongnengbase.ext_basic.NamePairsList;
import com.telralor.stamp.core.PayManager;
import com.telralor.stamp.core.crypto.PasswordEncoder;
import com.telralor.stamp.module.Module;
import com.telralor.stamp.network.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterManager extends Module {

    /**
     * userId is sent both as userid and as phone; oldPassword is used only for a password change,
     * and vcode is left out of that request.
     */
    public static class RegisterDraft {
        public String userId = "";
        public String oldPassword = "";
        public String password = "";
        public String vcode = "";
        public String tgId = "";
    }

    public interface RegisterCallback {
        void onVcodeSent(boolean isSuccess, String msg);

        void onRegistered(boolean isSuccess, String msg);

        void onPasswordSet(boolean isSuccess, String msg);

        void onPasswordModified(boolean isSuccess, String msg);
    }

    public static class CouponInfo {
        public int type;
        public String title;
        public String useCondition;
    }

    /**
     * REQ_VCODE is used only by sendVcode; submitRequest treats every type except the first two as
     * a password change.
     */
    private final int REQ_REGISTER = 1;
    private final int REQ_FIND_PASSWORD = 2;
    private final int REQ_MODIFY_PASSWORD = 3;
    private final int REQ_VCODE = 4;

    // 最近一次请求出错的信息
    private String lastError = "";
    /**
     * Null until a successful registration returns coupons; later registrations add to the same
     * list rather than replacing it.
     */
    ArrayList<CouponInfo> coupons = null;

    public RegisterManager(Context ctx) {
        super(ctx);
    }

    public ArrayList<CouponInfo> getCoupons() {

        return coupons;
    }

    /**
     * The returned callback captures the request type, account id and draft, so dispatchResult can
     * find the handler and the data it needs when the reply arrives.
     */
    private ApiRequest.ApiCallback createCallback(
            final int type,
            final String accountId,
            final RegisterDraft draft,
            final RegisterCallback callback) {
        return new ApiRequest.ApiCallback() {
            public void onResult(Object tag, String strData, JSONObject jobjRoot, boolean isOk) {
                // lastError is set before dispatch so each handler can read the server message as
                // its failure text.
                lastError = ApiRequest.getMessage(jobjRoot, strData, "未知错误");

                dispatchResult(callback, type, accountId, draft, jobjRoot, isOk);
            }

            public boolean isEnabled() {
                return true;
            }
        };
    }

    public void register(RegisterDraft draft, RegisterCallback callback) {
        submitRequest(draft, REQ_REGISTER, callback);
    }

    public void findPassword(RegisterDraft draft, RegisterCallback callback) {
        submitRequest(draft, REQ_FIND_PASSWORD, callback);
    }

    public void modifyPassword(RegisterDraft draft, RegisterCallback callback) {
        submitRequest(draft, REQ_MODIFY_PASSWORD, callback);
    }

    public void submitRequest(RegisterDraft draft, int requestType, RegisterCallback callback) {
        String url = "";
        int httpTransType = 0;

        if (requestType == REQ_REGISTER) {
            url = ApiRequest.apiHost + "/user/regist";
            httpTransType = 0;
        } else if (requestType == REQ_FIND_PASSWORD) {
            url = ApiRequest.apiHost + "/user/find_login_password";
            httpTransType = 0;
        } else {
            // Every type other than REQ_REGISTER and REQ_FIND_PASSWORD takes this branch, and it
            // is the only one using transfer type 1.
            url = ApiRequest.apiHost + "/user/modify_login_password";
            httpTransType = 1;
        }

        String accId = RequestSigner.hash(draft.userId);
        // Passwords always leave here encoded by PasswordEncoder, never as the raw text.
        String passwordEncoded = PasswordEncoder.encode(draft.password);

        NamePairsList postParams = new NamePairsList();
        postParams.add("userid", draft.userId);
        postParams.add("accid", accId);
        postParams.add("phone", draft.userId);
        postParams.add("tg_id", draft.tgId);
        if (requestType != REQ_MODIFY_PASSWORD) {
            postParams.add("vcode", draft.vcode);
            postParams.add("password", passwordEncoded);
        } else {
            postParams.add("new_password", passwordEncoded);
            String oldPasswordEncoded = PasswordEncoder.encode(draft.oldPassword);
            postParams.add("old_password", oldPasswordEncoded);
        }

        ApiRequest.ApiCallback retListener = createCallback(requestType, draft.userId, draft, callback);
        ApiRequest request = new ApiRequest(url, httpTransType);
        // Cleared before sending, so a reply without a message leads the handler to its default
        // text.
        lastError = "";
        request.getWith(postParams, retListener);
    }

    public void sendRegisterVcode(String userId, RegisterCallback callback) {
        // type = 1、 注册
        sendVcode(userId, "1", callback);
    }

    public void sendFindVcode(String userId, RegisterCallback callback) {
        //  type = 2、 找回密码
        sendVcode(userId, "2", callback);
    }

    public void sendModifyVcode(String userId, RegisterCallback callback) {
        // type = 3、 修改密码
        sendVcode(userId, "3", callback);
    }

    private void sendVcode(String userId, String type, RegisterCallback callback) {
        String url = ApiRequest.apiHost + "/user/send_vcode";

        // 验证码的签名: 对 phone + type + 盐值 取哈希
        String sign = String.format("%s%sYOUR_SIGN_SALT", userId, type);
        // The signature hashes one string made of the phone, then the type digit, then the fixed
        // suffix text.
        sign = RequestSigner.hash(sign);

        NamePairsList params = new NamePairsList();
        params.add("phone", userId);
        params.add("type", type);
        params.add("sign", sign);
        // No draft is passed, since handleVcode never reads one.
        ApiRequest.ApiCallback retListener = createCallback(REQ_VCODE,
                userId,
                null,
                callback);

        lastError = "";
        ApiRequest request = new ApiRequest(url, 0);
        request.getWith(params, retListener);
    }


    //-----------------------------------------
    protected void dispatchResult(RegisterCallback callback,
                                  int type,
                                  String accountId,
                                  RegisterDraft draft,
                                  JSONObject jobjRoot,
                                  boolean isOk) {
        // A type matching none of these branches triggers no callback.
        if (type == REQ_REGISTER) {
            handleRegister(callback, isOk, jobjRoot);
        } else if (type == REQ_FIND_PASSWORD) {
            handleFindPassword(callback, isOk, jobjRoot);
        } else if (type == REQ_MODIFY_PASSWORD) {
            handleModifyPassword(callback, accountId, draft, isOk, jobjRoot);
        } else if (type == REQ_VCODE) {
            handleVcode(callback, isOk, jobjRoot);
        }
    }

    private void handleRegister(RegisterCallback callback, boolean isOk, JSONObject jobjRoot) {
        if (isOk) {
            try {
                // A missing coupon key throws JSONException, which is caught, so registration
                // still reports success without coupons.
                JSONArray jcoupons = (JSONArray) jobjRoot.get("coupon");
                if (jcoupons != null && jcoupons.length() > 0) {
                    for (int i = 0; i < jcoupons.length(); ++i) {
                        JSONObject jcoupon = jcoupons.getJSONObject(i);
                        if (coupons == null) {
                            coupons = new ArrayList<CouponInfo>();
                        }
                        CouponInfo coupon = new CouponInfo();
                        coupon.type = JsonUtil.getInt(jcoupon, "type");
                        coupon.title = JsonUtil.getString(jcoupon, "title");
                        coupon.useCondition = JsonUtil.getString(jcoupon, "use_condition");
                        coupons.add(coupon);
                    }
                }
            } catch (JSONException exp) {
                exp.printStackTrace();
            }

            callback.onRegistered(true, "注册成功");
        } else {
            String msg = lastError;
            // An empty server message falls back to the default failure text; the other handlers
            // work the same way.
            callback.onRegistered(false, msg.length() == 0 ? "注册失败" : msg);
        }
    }

    private void handleModifyPassword(RegisterCallback callback,
                                      String accountId,
                                      RegisterDraft draft,
                                      boolean isOk, JSONObject jobjRoot) {
        if (isOk) {
            // Encodes the new password the same way submitRequest sent it, so the stored password
            // matches what the server now expects.
            PayManager.getLoginManager().rememberAccount(accountId,
                    PasswordEncoder.encode(draft.password));

            callback.onPasswordModified(true, "修改成功");
        } else {
            String msg = lastError;
            callback.onPasswordModified(false, msg.length() == 0 ? "修改失败" : msg);
        }
    }

    private void handleFindPassword(RegisterCallback callback, boolean isOk, JSONObject jobjRoot) {
        if (isOk) {
            callback.onPasswordSet(true, "设置成功");
        } else {
            String msg = lastError;
            callback.onPasswordSet(false, msg.length() == 0 ? "设置失败" : msg);
        }
    }

    private void handleVcode(RegisterCallback callback, boolean isOk, JSONObject jobjRoot) {
        if (isOk) {
            // A sent code reports success with an empty message.
            callback.onVcodeSent(true, "");
        } else {
            String msg = lastError;
            callback.onVcodeSent(false, msg.length() == 0 ? "获取验证码失败" : msg);
        }
    }
}
