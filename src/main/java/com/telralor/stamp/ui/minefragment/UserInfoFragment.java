/*
 * Edits the user's profile: shows the current nickname, a read-only phone number and the avatar,
 * lets the user pick a new avatar, and saves. Picking goes through PictureSelectFragment under
 * REQUEST_CODE_PICK_AVATAR, and onActivityResult stores the returned path in selectedAvatarPath
 * and previews it. Saving always sends the nickname update and, if a path is pending, also uploads
 * the avatar. The two requests run independently, and selectedAvatarPath decides which callback
 * leaves the screen. The callbacks write the new nickname and head URL into the shared UserInfo
 * from the pay service, so other screens reading it see the change.
 */
package com.telralor.stamp.ui.minefragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.jiyou.chongnengbase.ext_basic.NamePairsList;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.network.FileUploader;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.user.UserInfo;
import com.telralor.stamp.ui.component.RoundImageView;
import com.telralor.stamp.ui.snapshot.PictureSelectFragment;
import com.telralor.stamp.util.ImageHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment extends FragmentRoot implements View.OnClickListener
{
    private View rootView;
    private RoundImageView avatarView;
    private EditText nickNameEdit;
    private EditText phoneEdit;

    /**
     * Null means no new avatar; it is set only from the picker result and checked by saveInfo and
     * both request callbacks.
     */
    private String selectedAvatarPath = null;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        setupTitleBar();
        setupViews();
        loadUserInfo();
        return rootView;
    }


    private void loadUserInfo()
    {
        UserInfo userInfo = ServiceLocator.getPayService().getUserInfo();
        // Seeded from the raw userName field, while the personal center shows getDisplayName.
        nickNameEdit.setText(userInfo.userName);
        phoneEdit.setText(userInfo.getSmsPhone());
        // equals on getHeadUrl needs a non-null value; an empty string shows the default logo.
        if (userInfo.getHeadUrl().equals("")) {
            avatarView.setImageResource(R.drawable.coin_market_log1);
        } else {
            ImageHelper.displayImage2(userInfo.getHeadUrl(), avatarView, true);
        }
    }


    private void setupViews() {
        rootView.findViewById(R.id.ll_selectHeadPic).setOnClickListener(this);
        avatarView = (RoundImageView) rootView.findViewById(R.id.iv_headPic);
        nickNameEdit = (EditText) rootView.findViewById(R.id.et_nickName);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_phoneNum);
        // Disabled, unfocusable and without a key listener, so the phone number cannot be typed
        // into.
        phoneEdit.setEnabled(false);
        phoneEdit.setFocusable(false);
        phoneEdit.setKeyListener(null);
        rootView.findViewById(R.id.tv_saveInfo).setOnClickListener(this);
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("编辑资料");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
        titleBar.showTitleLine();
    }

    /**
     * Both values are trimmed, and an empty nickname is sent as is; the nickname request starts
     * first, but either request may finish first.
     */
    private void saveInfo() 
    {
        String phone = phoneEdit.getText().toString().trim();
        String nickName = nickNameEdit.getText().toString().trim();
        updateNickname(nickName, phone);
        if (selectedAvatarPath != null) {
            uploadAvatar(nickName);
        }
    }

    // 上传头像并更新昵称
    private void uploadAvatar(final String nickname) {
        // The loading indicator is shown only when an avatar upload is started.
        showLoading(true, false);
        if (selectedAvatarPath != null) {
            FileUploader fileUploader = new FileUploader();
            String url = String.format("%s/currencyMarket/user/update_user_avatar", ApiRequest.apiHost);
            fileUploader.setUrl(url);
            fileUploader.setRequireLogin(true);
            // The picked file is sent under the form field name "userfile".
            fileUploader.addFile(selectedAvatarPath, "userfile");
            fileUploader.startWith(new FileUploader.UploadCallback() {

                @Override
                public boolean isActive() {
                    // Reports whether the view still exists, since onResult uses the activity and
                    // context.
                    return isViewCreated();
                }

                @Override
                public void onResult(Object caller, boolean success, String response) {
                    if (success) {
                        try {
                            UserInfo userInfo = ServiceLocator.getPayService().getUserInfo();
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a parsed response updates the head URL and nickname; a
                            // JSONException leaves the old values but still leaves the screen.
                            userInfo.headUrl = JsonUtil.getString(jsonObject, "head_url");
                            userInfo.userName = nickname;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        getActivity().onBackPressed();
                        // The message is read from the raw response text alone, with the fixed
                        // success text as fallback.
                        String error = ApiRequest.getMessage(null,response, "修改成功");
                        ToastUtil.show(getContext(), error);
                        showLoading(false,false);
                    } else {
                        String error = ApiRequest.getMessage(null,response, "修改失败");
                        ToastUtil.show(getContext(), error);
                        showLoading(false,false);
                    }
                }
            });
        }

    }

    private void updateNickname(final String nickname, String phone)
    {
        String url = String.format("%s/user/update_user_info", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        NamePairsList userInfos = new NamePairsList();
        // Only the nickname goes into json_user; the phone argument is not sent.
        userInfos.add("nickname", nickname);
        request.addParam("json_user", JsonUtil.toJsonString(userInfos));
        request.addParam("app_id","YOUR_APP_ID");
        request.get(new ApiRequest.ApiCallback() {

            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object caller, String response, JSONObject result, boolean success) {
                if (success) {
                    ServiceLocator.getPayService().getUserInfo().userName = nickname;
                    // The screen is left here only when no avatar is pending; e.g. a nickname-only
                    // edit exits here, while an edit with a picked avatar exits from the upload
                    // callback.
                    if (selectedAvatarPath == null) {
                        getActivity().onBackPressed();
                    }
                    String error = ApiRequest.getMessage(null,response,"修改成功");
                    ToastUtil.show(getContext(), error);
                    showLoading(false,false);
                } else {
                    // On failure the message is shown and the screen stays open for another
                    // attempt.
                    String error = ApiRequest.getMessage(result, response, "wrong");
                    ToastUtil.show(getActivity(), error);
                }

            }
        });
    }

    @Override
    public void onFragmentEvent(int event) {
        // Any event rebuilds the title bar; the event value is ignored.
        setupTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_selectHeadPic:
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                // Asks the picker for one picture; its path returns through onActivityResult under
                // REQUEST_CODE_PICK_AVATAR.
                intent.putExtra("SelectPicLimitKey", 1);
                startActivityForResult(intent, REQUEST_CODE_PICK_AVATAR);
                break;
            case R.id.tv_saveInfo:
                saveInfo();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks can arrive with null data and are ignored here.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_PICK_AVATAR:
                if (resultCode == Activity.RESULT_OK) {
                    // If the extra is missing, the path becomes null, an earlier pick is dropped,
                    // and the preview keeps its last image.
                    selectedAvatarPath = data.getStringExtra("SelectPicKey");
                    if (selectedAvatarPath != null) {
                        ImageHelper.displayImageOrDrawable(selectedAvatarPath, avatarView);
                    }
                }
                break;
            default:
                break;

        }

    }

    /**
     * Request code tying the picker's result to the REQUEST_CODE_PICK_AVATAR case in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_PICK_AVATAR = 0x1001;
}
