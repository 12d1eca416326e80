/*
 * Runs the login screen. Five tab-like mode buttons switch one form between password login,
 * SMS-code login, registration, password recovery and password change. Password and code logins go
 * through LoginManager; the other three forms go through RegisterManager, whose answers return to
 * this fragment's callbacks and appear as tips. Saved accounts are loaded from LoginManager into
 * rows that can log in or be deleted. A successful login sets RESULT_OK and finishes the host.
 */
package com.telralor.stamp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.account.LoginCallbacks;
import com.telralor.stamp.account.LoginManager;
import com.telralor.stamp.account.RegisterManager;
import com.telralor.stamp.core.crypto.PasswordEncoder;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Login screen: log in by password or by SMS code, the saved accounts, and the register, find
 * password and modify password forms (through RegisterManager). Passwords go out encoded, as
 * RegisterManager sends them.
 */
public class NewLoginFragment extends FragmentRoot implements View.OnClickListener,
        RegisterManager.RegisterCallback, LoginCallbacks.LoginResultCallback {

    /**
     * Each mode value is also its index in MODE_IDS, and both onClick and setMode rely on this.
     */
    public static final int MODE_PASSWORD = 0;
    public static final int MODE_VCODE = 1;
    public static final int MODE_REGISTER = 2;
    public static final int MODE_FIND = 3;
    public static final int MODE_MODIFY = 4;

    // keys of the saved-account rows LoginManager.loadAccounts hands back
    private static final String KEY_ACCOUNT_ID = "item_account_id";
    private static final String KEY_PASSWORD = "item_password";

    private static final int[] MODE_IDS = {R.id.tv_mode_password, R.id.tv_mode_vcode,
            R.id.tv_mode_register, R.id.tv_mode_find, R.id.tv_mode_modify};

    private View rootView;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText oldPasswordEdit;
    private EditText vcodeEdit;
    private TextView tipsText;
    private LinearLayout savedAccountsLayout;
    private int mode = MODE_PASSWORD;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views must be looked up before setMode runs, because setMode reads them.
        rootView = inflater.inflate(R.layout.fragment_new_login, container, false);
        setupTitleBar();
        phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_password);
        oldPasswordEdit = (EditText) rootView.findViewById(R.id.et_old_password);
        vcodeEdit = (EditText) rootView.findViewById(R.id.et_vcode);
        tipsText = (TextView) rootView.findViewById(R.id.tv_login_tips);
        savedAccountsLayout = (LinearLayout) rootView.findViewById(R.id.ll_saved_accounts);
        for (int id : MODE_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        rootView.findViewById(R.id.tv_send_vcode).setOnClickListener(this);
        rootView.findViewById(R.id.tv_submit).setOnClickListener(this);
        // Fills the phone field with the account id the data service currently holds.
        phoneEdit.setText(ServiceLocator.getDataService().getAccountId());
        setMode(MODE_PASSWORD);
        loadAccounts();
        return rootView;
    }

    private void setupTitleBar() {
        // A new TitleBar is built on each call, including every time the fragment is revealed
        // again.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("登录");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onFragmentEvent(int event) {
        setupTitleBar();
    }

    /** Shows the fields the chosen form needs. */
    private void setMode(int mode) {
        this.mode = mode;
        for (int i = 0; i < MODE_IDS.length; i++) {
            // Only the button whose index equals mode is selected, so the mode buttons behave like
            // tabs.
            rootView.findViewById(MODE_IDS[i]).setSelected(i == mode);
        }
        // Example, MODE_FIND (3): the code row is shown and the old password field hidden. The
        // password field is shown with the hint 新密码, saved accounts are hidden, and submit reads
        // 确定.
        rootView.findViewById(R.id.ll_vcode).setVisibility(
                mode == MODE_VCODE || mode == MODE_REGISTER || mode == MODE_FIND ? View.VISIBLE : View.GONE);
        oldPasswordEdit.setVisibility(mode == MODE_MODIFY ? View.VISIBLE : View.GONE);
        passwordEdit.setVisibility(mode == MODE_VCODE ? View.GONE : View.VISIBLE);
        passwordEdit.setHint(mode == MODE_PASSWORD ? "密码" : "新密码");
        savedAccountsLayout.setVisibility(mode == MODE_PASSWORD ? View.VISIBLE : View.GONE);
        ((TextView) rootView.findViewById(R.id.tv_submit)).setText(
                mode == MODE_REGISTER ? "注册" : mode == MODE_FIND || mode == MODE_MODIFY ? "确定" : "登录");
        // Switching modes clears any tip left from the previous form.
        tipsText.setText("");
    }

    private void loadAccounts() {
        ServiceLocator.getDataService().loadAccounts(new LoginCallbacks.AccountsLoadedCallback() {
            @Override
            public void onAccountsLoaded(ArrayList<HashMap<String, Object>> accounts) {
                // The answer may arrive after the view is gone, so rows are built only while the
                // view exists.
                if (isViewCreated()) {
                    showAccounts(accounts);
                }
            }

            @Override
            public void onSaved() {
            }

            @Override
            public void onDeleted() {
                if (isViewCreated()) {
                    // A deletion reloads the whole list so the rows match what is stored.
                    loadAccounts();
                }
            }
        });
    }

    /** One row per saved account: tap the account to log in with it, tap "删除" to forget it. */
    private void showAccounts(ArrayList<HashMap<String, Object>> accounts) {
        // Clearing first keeps a reload from adding the rows twice.
        savedAccountsLayout.removeAllViews();
        for (HashMap<String, Object> account : accounts) {
            final String accountId = (String) account.get(KEY_ACCOUNT_ID);
            final String password = (String) account.get(KEY_PASSWORD);
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_saved_account, savedAccountsLayout, false);
            ((TextView) row.findViewById(R.id.tv_account_id)).setText(accountId);
            row.findViewById(R.id.tv_account_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneEdit.setText(accountId);
                    // The stored password is passed as is, without PasswordEncoder, unlike the
                    // typed one in password mode.
                    ServiceLocator.getDataService().login(false, accountId, password, NewLoginFragment.this);
                }
            });
            row.findViewById(R.id.tv_account_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null callback means no reload follows, so the delete view's parent is
                    // removed here by hand.
                    ServiceLocator.getDataService().deleteAccount(accountId, null);
                    savedAccountsLayout.removeView((View) v.getParent());
                }
            });
            savedAccountsLayout.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        // Mode buttons are handled first and return before the phone check, so forms can be
        // switched with the phone field empty.
        for (int i = 0; i < MODE_IDS.length; i++) {
            if (v.getId() == MODE_IDS[i]) {
                setMode(i);
                return;
            }
        }
        String phone = phoneEdit.getText().toString().trim();
        // Both sending a code and submitting need a phone number; input of only spaces trims to
        // empty as well.
        if (phone.length() == 0) {
            showTips("请输入手机号");
            return;
        }
        RegisterManager registerManager = ServiceLocator.getNetworkService();
        if (v.getId() == R.id.tv_send_vcode) {
            // Only the register form asks for a register code; every other mode, SMS login
            // included, requests the find-password code.
            if (mode == MODE_REGISTER) {
                registerManager.sendRegisterVcode(phone, this);
            } else {
                registerManager.sendFindVcode(phone, this);
            }
            return;
        }
        if (v.getId() != R.id.tv_submit) {
            return;
        }
        // The password is not trimmed, so spaces count; the code is trimmed.
        String password = passwordEdit.getText().toString();
        String vcode = vcodeEdit.getText().toString().trim();
        LoginManager loginManager = ServiceLocator.getDataService();
        if (mode == MODE_VCODE) {
            // In SMS mode the code goes in the password position, and the first argument is true.
            loginManager.login(true, phone, vcode, this);
        } else if (mode == MODE_PASSWORD) {
            loginManager.login(false, phone, PasswordEncoder.encode(password), this);
        } else {
            // Every field of the draft is filled whatever the mode; which fields matter is left to
            // the RegisterManager call chosen below.
            RegisterManager.RegisterDraft draft = new RegisterManager.RegisterDraft();
            draft.userId = phone;
            draft.password = password;
            draft.vcode = vcode;
            draft.oldPassword = oldPasswordEdit.getText().toString();
            if (mode == MODE_REGISTER) {
                registerManager.register(draft, this);
            } else if (mode == MODE_FIND) {
                registerManager.findPassword(draft, this);
            } else {
                registerManager.modifyPassword(draft, this);
            }
        }
    }

    private void showTips(String msg) {
        if (isViewCreated()) {
            // A tip appears both in the form's text line and as a toast.
            tipsText.setText(msg);
            ToastUtil.show(getActivity(), msg);
        }
    }

    @Override
    public void onLoginResult(boolean isOk, @Nullable UserInfo user, @Nullable String errMsg) {
        if (!isViewCreated()) {
            return;
        }
        if (!isOk) {
            showTips(errMsg);
            return;
        }
        // The main screen is started only when the host is NewLoginActivity. Other hosts just
        // receive RESULT_OK, as a startFragmentForResult caller would expect.
        if (getActivity() instanceof NewLoginActivity) {
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
        getActivity().setResult(android.app.Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onVcodeSent(boolean isSuccess, String msg) {
        showTips(isSuccess ? "验证码已发送" : msg);
    }

    @Override
    public void onRegistered(boolean isSuccess, String msg) {
        // The tip is shown first and setMode then clears it, so the message is written into
        // tipsText again after switching back to password login.
        showTips(msg);
        if (isSuccess && isViewCreated()) {
            setMode(MODE_PASSWORD);
            tipsText.setText(msg);
        }
    }

    @Override
    public void onPasswordSet(boolean isSuccess, String msg) {
        // Recovery and change results are handled like registration: on success the form returns
        // to password login and keeps the message.
        onRegistered(isSuccess, msg);
    }

    @Override
    public void onPasswordModified(boolean isSuccess, String msg) {
        onRegistered(isSuccess, msg);
    }
}
