/*
 * Shows the user's fund history as a vertical list with dividers. createContentView builds the
 * title bar and starts loadBills, which clears bills and requests the bill list. The callback
 * turns each entry into a BillItem and then always builds the RecyclerView, so a failed or empty
 * response still ends with a list, showing a placeholder view when there are no rows. BillAdapter
 * binds each item's title, date and money into a row, and the title bar is rebuilt on every
 * fragment event.
 */
package com.telralor.stamp.ui.minefragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StructureFragment extends FragmentRoot
{
    private View rootView;
    /**
     * Shared by reference with BillAdapter; every field of each entry is kept as a string.
     */
    private List<BillItem> bills = new ArrayList<BillItem>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_structure, container, false);
        setupTitleBar();
        loadBills();
        return rootView;
    }


    private void loadBills()
    {
        // Cleared before the request so a repeated load does not append to rows from an earlier
        // one.
        bills.clear();
        String url = String.format("%s/money/get_user_money_bills", ApiRequest.apiHost);
        new ApiRequest(url, 1).get(new ApiRequest.ApiCallback() {

            @Override
            public boolean isEnabled() {
                // Reports whether the view still exists, since onResult touches rootView and the
                // activity.
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String result, JSONObject ret, boolean sucess){
                if (sucess) {
                    try {
                        // A missing "items" key throws JSONException, caught below; rows parsed
                        // before the failure stay in bills.
                        JSONArray itemsArr = (JSONArray) ret.get("items");
                        if (itemsArr != null && itemsArr.length() > 0) {
                            int count = itemsArr.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject itemObj = itemsArr.getJSONObject(i);
                                BillItem billItem = new BillItem();
                                billItem.event = JsonUtil.getString(itemObj, "event");
                                // Money is kept as text and shown exactly as the server sends it.
                                billItem.money = JsonUtil.getString(itemObj, "money");
                                billItem.opDate = JsonUtil.getString(itemObj, "op_date");
                                billItem.title = JsonUtil.getString(itemObj, "title");
                                bills.add(billItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after both outcomes; unlike the recharge list, a failed request shows no
                // message, only the empty view.
                setupRecyclerView();
            }
        });
    }

    private void setupRecyclerView() {
        RecyclerView rvStructure = (RecyclerView) rootView.findViewById(R.id.mRVStructure);
        BillAdapter billAdapter = new BillAdapter(R.layout.list_item_structure,bills);
        rvStructure.setAdapter(billAdapter);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        rvStructure.setLayoutManager(linearLayoutManager);
        rvStructure.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // bills is never null here, so this is just the empty case; the placeholder is attached
        // only when no row was parsed.
        if (bills != null && bills.size() == 0) {
            //空数据
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty,null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            billAdapter.setEmptyView(emptyView);
            // Tapping the placeholder only shows a short snackbar; it does not reload.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar snackbar = Snackbar.make(v,"暂无数据",Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            });
        }
        billAdapter.openLoadAnimation(5);
    }

    @Override
    public void onFragmentEvent(int event) {
        setupTitleBar();
    }

    private void setupTitleBar()
    {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("资金明细");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    /**
     * One bill row, filled from "op_date", "title", "event" and "money"; fields start as empty
     * strings.
     */
    class BillItem
    {
        private String opDate = "";
        private String title = "";
        private String event = "";
        private String money = "";
    }


    class BillAdapter extends BaseQuickAdapter<BillItem, BaseViewHolder>
    {
        public BillAdapter(@LayoutRes int layoutResId, @Nullable List<BillItem> billItems)
        {
            super(layoutResId, billItems);
        }

        @Override
        protected void convert(BaseViewHolder holder, BillItem billItem) {
            // Binds the title, date and money text into the row's three views.
            holder.setText(R.id.tv_describe,billItem.title);
            holder.setText(R.id.tv_mall_date, billItem.opDate);
            holder.setText(R.id.tv_mall_money,billItem.money);
        }
    }
}
