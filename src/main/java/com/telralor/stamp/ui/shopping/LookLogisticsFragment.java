/*
 * Fetches the shipment trace for an order and shows the carrier, tracking number, delivery status
 * and trace entries in a vertical list. createContentView sets up a title bar with no right
 * button, binds the header labels, then calls loadTrace. The loadTrace callback fills the labels
 * and traceList before attaching the adapter. Parsing and display follow the same steps as the
 * return-shipment screen, but the request is keyed by order_id.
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

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.adapter.LogisticsTraceAdapter;
import com.telralor.stamp.ui.bean.LogisticsTraceData;
import com.telralor.stamp.ui.bean.LogisticsTraceData.ResultBean;
import com.telralor.stamp.ui.bean.LogisticsTraceData.ResultBean.ListBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows the logistics trace of an order. The order id must be set through setOrderId before the
 * view is created, because loadTrace runs during view creation.
 */
public class LookLogisticsFragment extends FragmentRoot {

    private View rootView;
    private RecyclerView traceRecycler;
    private LogisticsTraceAdapter traceAdapter;
    /**
     * The adapter is built over this same list object, so its rows are exactly what the callback
     * copied in.
     */
    private List<ListBean> traceList = new ArrayList<>();
    private String orderId;
    private TextView statusText;
    private TextView companyText;
    private TextView numberText;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_look_logistics, container, false);
        setupTitleBar();
        // Labels are bound before the request starts so onResult can write to them.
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
     * Runs once per response and builds a new layout manager and adapter each time.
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
        // Emptied first so a repeated load does not append to an older trace.
        traceList.clear();
        String url = String.format("%s/order/query_logistics", ApiRequest.apiHost);
        ApiRequest get = new ApiRequest(url, 1);
        // orderId is null unless setOrderId ran earlier.
        get.addParam("order_id", orderId);
        get.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // Enabled only while the view exists, since onResult updates views inside it.
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String strResult, JSONObject result, boolean isSuccess) {
                if (isSuccess) {
                    Gson gson = new Gson();
                    // Gson maps the response text onto LogisticsTraceData; a null top level or
                    // null result leaves the labels at their layout text.
                    LogisticsTraceData traceBean = gson.fromJson(strResult, LogisticsTraceData.class);
                    if (traceBean != null) {
                        ResultBean resultBean = traceBean.getResult();
                        if (resultBean != null) {
                            companyText.setText("快递公司:" + resultBean.getType());
                            numberText.setText("快递单号:" + resultBean.getNumber());
                            // Status 1 reads as in transit; any other value, including unknown
                            // codes, reads as signed for.
                            if (resultBean.getDeliverystatus() == 1) {
                                statusText.setText("物流状态:运输中");
                            } else {
                                statusText.setText("物流状态:已签收");
                            }
                            // Entries are appended in response order; a null or empty list leaves
                            // the trace empty.
                            List<ListBean> list = resultBean.getList();
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    ListBean bean = list.get(i);
                                    traceList.add(bean);
                                }
                            }
                        }
                    }
                }
                // Runs whether or not the request succeeded, so a failed load shows an empty list
                // rather than no list.
                setupTraceList();
            }
        });
    }

    @Override
    public void onFragmentEvent(int eventId) {
        // Rebuilds the title bar for every event id.
        setupTitleBar();
    }

    /**
     * Must be called before the fragment's view is created.
     */
    public void setOrderId(String str) {
        orderId = str;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("物流信息");
        titleBar.showBackButton();
        // Hides the right slot, so this screen offers no action beyond going back.
        titleBar.setRightVisible(false);
    }
}
