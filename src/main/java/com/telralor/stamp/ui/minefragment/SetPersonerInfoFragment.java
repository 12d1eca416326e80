/*
 * Shows the personal center: the current user's phone, display name and avatar, the app version,
 * the cache size, and entries for editing the profile, clearing the cache and logging out.
 * createContentView builds the title bar, then setupViews wires the clickable views to this
 * fragment's onClick and fills in the version and cache size, then loadUserInfo reads the user
 * from the pay service. onFragmentEvent re-reads the user info for any event. Logout asks for
 * confirmation first and only clears local user state after the server reports success.
 */
package com.telralor.stamp.ui.minefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.CacheUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.GameApp;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.user.UserInfo;
import com.telralor.stamp.ui.component.ConfirmDialog;
import com.telralor.stamp.ui.component.RoundImageView;
import com.telralor.stamp.ui.prefs.CoinPrefs;
import com.telralor.stamp.util.ImageHelper;

import org.json.JSONObject;

public class SetPersonerInfoFragment extends FragmentRoot implements View.OnClickListener
{
    private View rootView;
    /**
     * Kept as a field so onClick can reset the shown size after clearing.
     */
    private TextView cacheSizeView;


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_set_personer_info, container, false);
        setupTitleBar();
        setupViews();
        loadUserInfo();
        return rootView;
    }


    private void loadUserInfo() {
        TextView tvPhoneNum = (TextView) rootView.findViewById(R.id.tv_name);
        TextView tvNickName = (TextView) rootView.findViewById(R.id.tv_nickName);
        RoundImageView imgHead = (RoundImageView) rootView.findViewById(R.id.img_head);
        // Fields go in as UserInfo names them: getSmsPhone into the name view, getHeadUrl as the
        // head image.
        final UserInfo userInfo = ServiceLocator.getPayService().getUserInfo();
        tvPhoneNum.setText(userInfo.getSmsPhone());
        tvNickName.setText(userInfo.getDisplayName());
        // The head image is loaded only for a non-empty URL; otherwise whatever the view already
        // shows is left in place.
        if (!TextUtils.isEmpty(userInfo.getHeadUrl())) {
            ImageHelper.displayImage2(userInfo.getHeadUrl(), imgHead, true);
        }
    }

    private void setupViews() {
        rootView.findViewById(R.id.tv_change_personal_info).setOnClickListener(this);
        TextView tvVersionName = (TextView) rootView.findViewById(R.id.tv_version);
        // The view's layout text is used as the format pattern with the version name as argument,
        // so the pattern must hold a placeholder; without one the text stays as it was.
        String version = String.format(tvVersionName.getText().toString(), GameApp.getVersionName(getActivity()));
        // GameApp.isInnerTest marks internal test builds by appending a suffix.
        tvVersionName.setText(GameApp.isInnerTest() ? version + "(内测版)" : version);
        //清理缓存
        rootView.findViewById(R.id.ll_clear_cache).setOnClickListener(this);
        rootView.findViewById(R.id.tv_quitLogin).setOnClickListener(this);
        cacheSizeView = (TextView) rootView.findViewById(R.id.tv_cacheSize);
        // A failure to measure the cache is only logged, leaving the layout's default text.
        try {
            String cacheSize = CacheUtil.getCacheSize(getActivity());
            cacheSizeView.setText(cacheSize);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("个人中心");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
        titleBar.showTitleLine();
    }

    @Override
    public void onFragmentEvent(int event) {
        // Any event re-reads the user info, so edits made elsewhere to the shared UserInfo appear
        // here.
        loadUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_personal_info:
                CommonFragmentActivity.start(getActivity(), UserInfoFragment.class.getName());
                break;
            case R.id.ll_clear_cache:
                CacheUtil.clearCache(getActivity());
                // The label is set directly rather than measured again after clearing.
                cacheSizeView.setText("(0KB)");
                ToastUtil.show(getActivity(),"缓存清除成功!");
                break;
            case R.id.tv_quitLogin:
                // Logout only runs on confirm; onCancel is empty, so dismissing changes nothing.
                new ConfirmDialog(getActivity(), "是否退出登录？", new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        logout();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show(rootView);
                break;
        }
    }

    private void logout()
    {
        String url = ApiRequest.apiHost + "/user/logout";
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("os","2");
        request.addParam("app_id","YOUR_APP_ID");
        // The device id from GameApp goes with the logout request.
        request.addParam("device_id", GameApp.deviceId);
        request.get(new ApiRequest.ApiCallback()
        {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject obj, boolean success)
            {
                // Local state is cleared only on success: stored group choices, the data service,
                // then the user info, before finishing with result code 1 for the caller.
                if (success) {
                    CoinPrefs.clearChooseGroup();
                    CoinPrefs.clearChooseGroupName();
                    ServiceLocator.getDataService().clear();
                    ServiceLocator.getPayService().clearUserInfo();
                    getActivity().setResult(1);
                    getActivity().finish();
                } else {
                    // On failure the user stays logged in locally and only the message is shown.
                    String error = ApiRequest.getMessage(obj, response, "未知错误");
                    ToastUtil.show(getActivity(), error);
                }
            }
        });
    }
}
