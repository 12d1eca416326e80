/*
 * Shows the orders awaiting payment in an expandable list. On view creation it posts tab=pay to
 * order_list, parses the reply with Gson and hands the order items to WaitPayOrderAdapter inside
 * an ExpandableListView. When items exist, every group is expanded and group clicks are consumed,
 * so groups stay open.
 */
package com.telralor.stamp.ui.shopping;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.adapter.WaitPayOrderAdapter;
import com.telralor.stamp.ui.bean.OrderInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WaitPayOrderNewFragment extends FragmentRoot
{
    private View rootView;
    /**
     * Captured at view creation and passed to the adapter.
     */
    private Context context;
    private List<OrderInfo.ItemsBean.ProductsBean> products = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wait_pay_order_new, container, false);
        context = getContext();
        loadOrders();

        return rootView;
    }

    private void loadOrders() {
        products.clear();
        String url = String.format("%s/order_buyer/order_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("tab", "pay");
        request.execute(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object result, String message, JSONObject jo_result, boolean success) {
                // On failure or an unparsed reply showOrders is not called, so the list gets no
                // adapter.
                if (success) {
                    Gson gson = new Gson();
                    OrderInfo orderInfo = gson.fromJson(message, OrderInfo.class);
                    if (orderInfo != null) {
                        List<OrderInfo.ItemsBean> itemsBeanList = orderInfo.getItems();
                        showOrders(itemsBeanList);
                    }
                }
            }
        });
    }

    private void showOrders(List<OrderInfo.ItemsBean> itemsBeanList) {
        ExpandableListView expandableListView = (ExpandableListView)rootView.findViewById(R.id.elvWaitView);
        // The adapter is created and attached even for an empty result, leaving an empty list.
        WaitPayOrderAdapter adapter = new WaitPayOrderAdapter(this, context);
        expandableListView.setAdapter(adapter);

        if (itemsBeanList != null && itemsBeanList.size() > 0) {
            adapter.setShopGroups(itemsBeanList);
            // Expanding each group after the data is set shows every order's products without a
            // tap.
            for (int j = 0; j < adapter.getGroupCount(); j++) {
                expandableListView.expandGroup(j);
            }

            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes the click, so tapping a group header does not
                    // collapse it.
                    return true;
                }
            });
        }
    }

    @Override
    public void onFragmentEvent(int message) {

    }
}
