/*
 * Shows the return shipping details for a refund and lets the user send the return tracking
 * number. The receiver's name, phone and address arrive as extras on the host activity's intent
 * and are shown in read-only fields. The refund id arrives the same way. When the user confirms,
 * the trimmed tracking number and the refund id go to the server's write-back endpoint. On success
 * a message toast is shown and the activity closes; on failure only a toast is shown. The starting
 * intent must carry the four extras under the public static keys, because createContentView reads
 * them only once.
 */
package com.telralor.stamp.ui.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;

import org.json.JSONObject;

public class SendBackFragment extends FragmentRoot implements View.OnClickListener {
    private View rootView;
    private EditText sendNoEdit;
    /**
     * These start as empty strings, but createContentView overwrites them with getStringExtra,
     * which gives null for any extra missing from the intent.
     */
    private String refundId = "";
    private String receiverName = "";
    private String receiverPhone = "";
    private String receiverAddress = "";
    /**
     * Keys the caller uses for the intent extras. They are not final, so any change to them must
     * happen before this fragment reads the intent.
     */
    public static String keyExtra = "SendBackFragment_Key";
    public static String nameExtra = "SendBackFragment_Name";
    public static String phoneExtra = "SendBackFragment_Phone";
    public static String addressExtra = "SendBackFragment_Adress";

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_send_back, container, false);
        // Read from the host activity's intent, not from fragment arguments, so the extras must be
        // put on the Intent that launches the activity.
        refundId = this.getActivity().getIntent().getStringExtra(keyExtra);
        receiverName = this.getActivity().getIntent().getStringExtra(nameExtra);
        receiverPhone = this.getActivity().getIntent().getStringExtra(phoneExtra);
        receiverAddress = this.getActivity().getIntent().getStringExtra(addressExtra);
        this.initDialog();
        // Must run after the extras are read, because it copies the receiver fields into the
        // views.
        this.bindViews();
        return rootView;
    }

    private void bindViews() {
        TextView confirmSendBt = (TextView) rootView.findViewById(R.id.tv_confirmSend);
        confirmSendBt.setOnClickListener(this);

        // 物流单号
        sendNoEdit = (EditText) rootView.findViewById(R.id.ed_sendNo);
        // 收货人
        EditText nameEdit = (EditText) rootView.findViewById(R.id.ed_name);
        // 联系电话
        EditText phoneEdit = (EditText) rootView.findViewById(R.id.ed_phone);
        // 联系地址
        EditText addressEdit = (EditText) rootView.findViewById(R.id.ed_adress);
        // Turning off both focus flags makes the field display-only: it shows the text passed in,
        // but touch can't edit it.
        nameEdit.setFocusable(false);
        nameEdit.setFocusableInTouchMode(false);

        phoneEdit.setFocusable(false);
        phoneEdit.setFocusableInTouchMode(false);

        addressEdit.setFocusable(false);
        addressEdit.setFocusableInTouchMode(false);

        nameEdit.setText(this.receiverName);
        phoneEdit.setText(this.receiverPhone);
        addressEdit.setText(this.receiverAddress);
    }

    /**
     * 填写快递单号
     */
    private void writeBackExpressNo(String expressno){
        // Endpoint path joined to the shared API host.
        String url = String.format("%s/order_buyer/write_back_expressno", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("refund_id", refundId);
        request.addParam("expressno", expressno);
        // The result arrives through the callback. Toast text and closing the screen depend only
        // on the success flag.
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // Reports whether the fragment's view still exists, which ties this callback to
                // the lifetime of the screen.
                return SendBackFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object userData, String content, JSONObject response, boolean success) {
                if (success) {
                    String msg = ApiRequest.getMessage(response, content, "成功");
                    com.telralor.jiyou.chongnengbase.ToastUtil.showToast(getContext(), msg);
                    // Closing the host activity ends the flow once the number is recorded.
                    getActivity().finish();
                } else {
                    // The fallback text is passed for the toast in case no usable message comes
                    // back.
                    String msg = ApiRequest.getMessage(response, content, "未知错误");
                    com.telralor.jiyou.chongnengbase.ToastUtil.showToast(getContext(), msg);
                }
            }
        });
    }

    /**
     * 更新快递单号
     */
    private void updateExpressNo(String expressno){
        // Same parameters and result handling as writeBackExpressNo; only the endpoint path
        // differs.
        String url = String.format("%s/order_buyer/update_back_expressno", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("refund_id", refundId);
        request.addParam("expressno", expressno);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return SendBackFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object userData, String content, JSONObject response, boolean success) {
                if (success) {
                    String msg = ApiRequest.getMessage(response, content, "成功");
                    com.telralor.jiyou.chongnengbase.ToastUtil.showToast(getContext(), msg);
                    getActivity().finish();
                } else {
                    String msg = ApiRequest.getMessage(response, content, "未知错误");
                    com.telralor.jiyou.chongnengbase.ToastUtil.showToast(getContext(), msg);
                }
            }
        });
    }

    private void initDialog() {
        // The title bar is built on the host activity, with a back button and no right-side item.
        TitleBar nponeTitle = new TitleBar(this.getActivity());
        nponeTitle.setTitle("填写退单寄回快递单号");
        nponeTitle.showBackButton();
        nponeTitle.setRightVisible(false);
    }

    @Override
    public void onFragmentEvent(int eventId) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the confirm button is registered with this listener.
            case R.id.tv_confirmSend:
                // 确认发货
                String expressno = sendNoEdit.getText().toString().trim();
                // Whitespace-only input counts as empty. For example, "  " trims to "" with length
                // 0, so a prompt toast appears and no request is sent.
                if (expressno.length() == 0) {
                    com.telralor.jiyou.chongnengbase.ToastUtil.showToast(getActivity(),"请输入退款寄回单号");
                } else {
                    // 填写退款寄回单号
                    writeBackExpressNo(expressno);
                }
                break;
            default:
                break;
        }
    }
}
