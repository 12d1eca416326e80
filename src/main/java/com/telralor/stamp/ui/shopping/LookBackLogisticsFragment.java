/*
 * Shows the return-shipment trace for a refund and lets the buyer replace the return tracking
 * number. createContentView reads the refund id and receiver details from the host activity's
 * intent. It then builds the title bar, binds the three header labels and starts loadTrace. The
 * loadTrace callback fills the labels and the shared traceList, and only then builds the
 * RecyclerView over that list. The title bar's right button opens an input popup whose confirmed
 * text goes to updateExpressNo, which closes the activity on success.
 */
package com.telralor.stamp.ui.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.adapter.LogisticsTraceAdapter;
import com.telralor.stamp.ui.bean.LogisticsTraceData;
import com.telralor.stamp.ui.bean.LogisticsTraceData.ResultBean;
import com.telralor.stamp.ui.bean.LogisticsTraceData.ResultBean.ListBean;
import com.telralor.stamp.ui.component.ExpressNoInputPopup;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LookBackLogisticsFragment extends FragmentRoot {

    private View rootView;
    private RecyclerView traceRecycler;
    private LogisticsTraceAdapter traceAdapter;
    /**
     * Shared with the adapter built in setupTraceList; loadTrace empties it and the response
     * callback refills it, so the adapter always sees this same list object.
     */
    private List<ListBean> traceList = new ArrayList<>();
    private String expressNumber;
    /**
     * Sent as refund_id by both requests; starts as an empty string but createContentView
     * overwrites it with the intent extra, which is null when the caller did not supply one.
     */
    private String refundId = "";
    /**
     * Intent extra keys a caller uses when launching this fragment's activity; createContentView
     * reads the values back with the same constants.
     */
    public static String keyExtra = "SendBackFragment_Key";
    public static String nameExtra = "SendBackFragment_Name";
    public static String phoneExtra = "SendBackFragment_Phone";
    public static String addressExtra = "SendBackFragment_Adress";
    private String receiverName = "";
    private String receiverPhone = "";
    private String receiverAddress = "";
    private TextView statusText;
    private TextView companyText;
    private TextView numberText;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_look_back_logistics, container, false);
        // Reading the extras first puts refundId in place before loadTrace below sends it.
        refundId = getActivity().getIntent().getStringExtra(keyExtra);
        receiverName = getActivity().getIntent().getStringExtra(nameExtra);
        receiverPhone = getActivity().getIntent().getStringExtra(phoneExtra);
        receiverAddress = getActivity().getIntent().getStringExtra(addressExtra);
        setupTitleBar();
        // Must run before loadTrace, because the response callback writes straight into these
        // labels.
        bindViews();
        loadTrace();
        return rootView;
    }

    private void bindViews() {
        statusText = rootView.findViewById(R.id.express_status_tv);
        companyText = rootView.findViewById(R.id.express_company_tv);
        numberText = rootView.findViewById(R.id.express_number_tv);
    }

    /**
     * Creates a fresh layout manager and adapter over traceList on each call, so the rows shown
     * are whatever traceList holds at that moment.
     */
    private void setupTraceList() {
        traceRecycler = rootView.findViewById(R.id.traceRv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        // 为recyclerView设置适配器
        traceAdapter = new LogisticsTraceAdapter(getActivity(), traceList);
        traceRecycler.setLayoutManager(linearLayoutManager);
        traceRecycler.setAdapter(traceAdapter);
    }

    private void loadTrace() {
        // Emptied before the request so a repeated load does not append to the previous trace.
        traceList.clear();
        String url = String.format("%s/order/query_back_logistics", ApiRequest.apiHost);
        ApiRequest get = new ApiRequest(url, 1);
        get.addParam("refund_id", refundId);
        get.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // Reports enabled only while this fragment's view exists, since onResult writes
                // into views that belong to it.
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String strResult, JSONObject result, boolean isSuccess) {
                if (isSuccess) {
                    Gson gson = new Gson();
                    // Gson maps the raw response text onto LogisticsTraceData; each null check
                    // below leaves the labels at their layout text when that level is missing.
                    LogisticsTraceData traceBean = gson.fromJson(strResult, LogisticsTraceData.class);
                    if (traceBean != null){
                        ResultBean resultBean = traceBean.getResult();
                        if (resultBean != null){
                            companyText.setText("快递公司:" + resultBean.getType());
                            numberText.setText("快递单号:" + resultBean.getNumber());
                            // Only status 1 reads as in transit; every other value, including 0 or
                            // an unknown code, reads as signed for.
                            if (resultBean.getDeliverystatus() == 1){
                                statusText.setText("物流状态:运输中");
                            }else {
                                statusText.setText("物流状态:已签收");
                            }
                            // Entries are copied in response order; a null or empty list leaves
                            // traceList empty.
                            List<ListBean> list = resultBean.getList();
                            if (list != null && list.size() > 0){
                                for (int i = 0;i < list.size();i++){
                                    ListBean bean = list.get(i);
                                    traceList.add(bean);
                                }
                            }
                        }
                    }
                }
                // Sits outside the success branch, so the list is attached even when the request
                // fails and then shows no rows.
                setupTraceList();


            }
        });

    }

    @Override
    public void onFragmentEvent(int eventId) {
        // Rebuilds the title bar for any event id, which also restores the change-number button.
        setupTitleBar();
    }

    public void setExpressNumber(String str) {
        expressNumber = str;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("物流信息");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        // The popup opens with an empty input; confirming sends the typed text as the new number,
        // and cancelling does nothing.
        titleBar.setRightButton("更改单号", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpressNoInputPopup popup = new ExpressNoInputPopup(getActivity(), "",
                        new ExpressNoInputPopup.InputCallback() {
                            @Override
                            public void onConfirm(String input) {
                                updateExpressNo(input);

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                popup.showAt(rootView);


            }
        });
    }

    /**
     * Sends refund_id together with the new number; the trace shown here is not reloaded.
     */
    private void updateExpressNo(final String expressNo) {
        String url = String.format("%s/order_buyer/update_back_expressno", ApiRequest.apiHost);
        ApiRequest get = new ApiRequest(url, 1);
        get.addParam("refund_id", refundId);
        get.addParam("expressno", expressNo);
        get.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String strResult, JSONObject result, boolean isSuccess) {
                if (isSuccess) {
                    String defMsg = "成功";
                    // getMessage is handed a default text for the case where the response yields
                    // no message.
                    String msg = ApiRequest.getMessage(result, strResult, defMsg);
                    ToastUtil.showToast(getContext(), msg);
                    // On success the activity closes after the toast; on failure it stays open so
                    // the user can try another number.
                    getActivity().finish();
                } else {
                    String defMsg = "未知错误";
                    String msg = ApiRequest.getMessage(result, strResult, defMsg);
                    ToastUtil.showToast(getContext(), msg);
                }
            }
        });
    }


}
