/*
 * Lets the user enter a new shipping receiver address or edit an existing one. When the view is
 * built, it reads an optional address object from the hosting activity's intent. If one is
 * present, the form is prefilled, and saving posts to the update endpoint with that address's id;
 * otherwise it posts to the add endpoint. The title bar's save button joins the picked city text
 * with the detail address, checks the required fields and submits, closing the activity on
 * success. The default-address switch sends its own request as soon as it is turned on.
 */
package com.telralor.stamp.ui.shopping;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.jiyou.chongnengbase.ui.SwitchView;
import com.telralor.stamp.R;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.MyDressData;
import com.telralor.stamp.ui.component.BasePopup;
import com.telralor.stamp.ui.component.CustomEditText;
import com.telralor.stamp.ui.component.SuperAutoComplete;

import org.json.JSONObject;

/**
 * 接收地址
 */
public class AddReceiverAddressFragment extends FragmentRoot {
    /**
     * Intent extra key under which the caller passes a serialized MyDressData to edit; if the key
     * is absent, the screen works in add mode.
     */
    public static String addressExtraKey = "AddReceiverAddressFragment_Key";
    private View rootView;
    private CustomEditText receiverInput;
    private CustomEditText phoneInput;
    private CustomEditText detailAddressInput;
    private SuperAutoComplete tagInput;
    private TextView cityText;
    private LinearLayout cityLayout;
    /**
     * Choices loaded into the tag input; index 0 is selected in initViews, so the first option is
     * the starting tag.
     */
    private String[] tagOptions = {"公司", "学校", "其他"};
    /**
     * Null in add mode; when non-null it switches submitAddress to the update endpoint and adds
     * its address_id to both requests.
     */
    private MyDressData editedAddress = null;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_receiver_address, container, false);
        // Read before initViews runs, because initViews prefills the form from it;
        // getSerializableExtra returns null when the extra is missing.
        editedAddress = (MyDressData) getActivity().getIntent().getSerializableExtra(addressExtraKey);
        setupTitleBar();
        initViews();
        return rootView;
    }

    /**
     * 提交收货地址（新增或修改）
     */
    private void submitAddress(String fullAddress, String receiverName, String phone, String tag) {
        // Example: with editedAddress set, the URL becomes apiHost followed by
        // "/express/update_address"; without it, apiHost followed by "/express/add_address".
        String apiURL;
        if (editedAddress != null) {
            apiURL = String.format("%s/express/update_address", ApiRequest.apiHost);
        } else {
            apiURL = String.format("%s/express/add_address", ApiRequest.apiHost);
        }
        ApiRequest apiRequest = new ApiRequest(apiURL, 1);
        apiRequest.addParam("receive_user", receiverName);
        // Only an edit carries address_id, which is how the server is told which record to change.
        if (editedAddress != null) apiRequest.addParam("address_id", editedAddress.address_id);
        apiRequest.addParam("phone", phone);
        apiRequest.addParam("address", fullAddress);
        apiRequest.addParam("tag", tag);  //标签
        apiRequest.addParam("is_default", "");
        apiRequest.get(new ApiRequest.ApiCallback() {

            @Override
            public boolean isEnabled() {
                // The callback counts as enabled only while isViewCreated reports the fragment's
                // view as created.
                return isViewCreated();
            }

            @Override
            public void onResult(Object apiResult, String title, JSONObject json, boolean isOK) {
                if (isOK) {
                    // On success the hosting activity is finished, then the server's message is
                    // shown, or the fallback text when the reply has none.
                    getActivity().finish();
                    String message = ApiRequest.getMessage(json, title, "添加成功");
                    ToastUtil.show(getActivity(), message);
                } else {
                    String message = ApiRequest.getMessage(json, title, "未知错误");
                    ToastUtil.show(getActivity(), message);
                }
            }
        });
    }


    private void initViews() {
        cityLayout = (LinearLayout) rootView.findViewById(R.id.ll_city);
        cityText = (TextView) rootView.findViewById(R.id.mTvCity);
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityPicker();
            }
        });
        receiverInput = (CustomEditText) rootView.findViewById(R.id.mEtAddReceiver);
        phoneInput = (CustomEditText) rootView.findViewById(R.id.mEtAddPhone);
        detailAddressInput = (CustomEditText) rootView.findViewById(R.id.mEtAddDetAddress);
        // This inline picker fills the detail address field, while the popup picker opened from
        // the city row fills the city text instead.
        AddressPickerView addressPickerView = (AddressPickerView) rootView.findViewById(R.id.apvAddress);
        addressPickerView.setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {
            @Override
            public void onSureClick(String address, String province, String city, String area) {
                detailAddressInput.setText(address);
            }
        });
        final SwitchView switchButton = (SwitchView) rootView.findViewById(R.id.default_adress_switch_btn);
        // The switch starts off every time, even when an existing address is being edited.
        switchButton.setState(false);
        switchButton.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                // Turning the switch on fires the set-default request at once and shows the switch
                // as on whatever the result; turning it off sends nothing.
                setDefaultAddress();
                switchButton.setState(true);
            }

            @Override
            public void toggleToOff(View view) {
                switchButton.setState(false);
            }
        });

        tagInput = (SuperAutoComplete) rootView.findViewById(R.id.sc_alterTag);
        tagInput.removeKeyListener();
        tagInput.setItemArrays(tagOptions, null);
        // Selects the first tag so a tag value is always present for submitAddress.
        tagInput.selectItem(0);

        // Only name, phone and detail address are prefilled; city text and tag keep their initial
        // values, so an edit saves whatever the city row and tag show at that moment.
        if (editedAddress != null) {
            receiverInput.setText(editedAddress.receive_user);
            phoneInput.setText(editedAddress.phone);
            detailAddressInput.setText(editedAddress.address);
        }
    }

    private void setDefaultAddress() {
        String apiURL = String.format("%s/address/set_default_address", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(apiURL, 1);
        // The session id comes from the pay service's current user info.
        apiRequest.addParam("sid", ServiceLocator.getPayService().getUserInfo().getSessionId());
        // In add mode no address_id is sent, because there is no saved address yet.
        if (editedAddress != null) apiRequest.addParam("address_id", editedAddress.address_id);
        apiRequest.get(new ApiRequest.ApiCallback() {

            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object apiResult, String title, JSONObject json, boolean isOK) {
                if (isOK) {
                    String message = ApiRequest.getMessage(json, title, "添加成功");
                    ToastUtil.show(getActivity(), message);
                } else {
                    String message = ApiRequest.getMessage(json, title, "未知错误");
                    ToastUtil.show(getActivity(), message);
                }
            }
        });
    }

    private void setupTitleBar() {
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("编辑收货地址");
        tb.showBackButton();
        tb.setRightVisible(true);
        tb.setRightButton("保存", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // City and details are trimmed and joined with no separator: a city "Hangzhou" and
                // details "5 Lake Road" give "Hangzhou5 Lake Road". An empty city leaves just the
                // details.
                String city = cityText.getText().toString().trim();
                String details = detailAddressInput.getText().toString().trim();
                String receiverName = receiverInput.getText().toString().trim();

                String fullAddress = city + details;
                // Phone and tag are sent untrimmed, although validateInput checks the trimmed
                // phone.
                String phone = phoneInput.getText().toString();
                String tag = tagInput.getText().toString();
                // Validation reads the fields again. The city is not checked, so an address can be
                // saved without choosing one.
                if (validateInput()) {
                    submitAddress(fullAddress, receiverName, phone, tag);
                }
            }
        });
    }

    /**
     * Fields are checked in the order name, phone, detail address; the first empty one (after
     * trimming) shows its own toast and stops the check, so at most one message appears per tap.
     */
    private boolean validateInput() {
        String name = receiverInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String address = detailAddressInput.getText().toString().trim();
        if (name.length() == 0) {
            ToastUtil.show(getContext(), "请输入收货人姓名");
            return false;
        }
        if (phone.length() == 0) {
            ToastUtil.show(getContext(), "请输入收货人电话");
            return false;
        }
        if (address.length() == 0) {
            ToastUtil.show(getContext(), "请输入详细地址");
            return false;
        }
        return true;
    }

    @Override
    public void onFragmentEvent(int eventID) {
        // Every fragment event rebuilds the title bar whatever eventID is, which also re-attaches
        // the save handler.
        setupTitleBar();
    }

    /**
     * 选择地址dialog
     */
    private void showCityPicker() {
        // A new popup is built on each tap and shown using the root view.
        AddressPickerDialog pickerDialog = new AddressPickerDialog(getActivity());
        pickerDialog.show(rootView);
    }

    /**
     * 选择地址dialog
     */
    class AddressPickerDialog extends BasePopup {

        public AddressPickerDialog(Context context) {
            super(context);
        }

        @Override
        protected View onCreateView(LayoutInflater inflater) {
            // Inflated without a parent, so the popup supplies the container.
            View contentView = inflater.inflate(R.layout.pop_address_picker, null, false);
            AddressPickerView addressPickerView = (AddressPickerView) contentView.findViewById(R.id.apvAddress);
            ImageView close = (ImageView) contentView.findViewById(R.id.iv_closed);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            addressPickerView.setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {
                @Override
                public void onSureClick(String address, String province, String city, String area) {
                    // Writes into the outer fragment's city text, which the save handler later
                    // prepends to the detail address, then closes the popup.
                    cityText.setText(address);
                    dismiss();
                }
            });

            return contentView;
        }
    }
}
