/*
 * Lists the stamp issue plan for the year. createContentView starts loadPlans, which GETs the plan
 * endpoint and parses each item into planItems. The RecyclerView and its adapter are only set up
 * inside the response callback, so the list is bound once the data is present. Rows that carry a
 * stamp id are drawn in green and the others in dark grey.
 */
package com.telralor.stamp.ui.financefragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 年度计划
 */

public class YearPlanFragment extends FragmentRoot {

    /**
     * One plan row; each string defaults to "" so a missing key binds as empty text.
     */
    class PlanItem{
        private String stampYear = "";
        private String serialNumber = "";
        private String title = "";
        private String stampId = "";
    }
    private View rootView;
    /**
     * Filled by loadPlans and then handed to the adapter, which keeps this same list.
     */
    private List<PlanItem> planItems = new ArrayList<PlanItem>();
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_year_plan, container, false);
        loadPlans();
        return rootView;
    }

    //加载数据完成后再初始化RecyclerView
    private void initRecyclerView(){
        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.mRvPlanView);
        // A new adapter, layout manager and divider are set up each time a loadPlans response
        // arrives, and loadPlans is called only from createContentView.
        PlanAdapter adapter = new PlanAdapter(R.layout.list_item_year_plan, planItems);
        recyclerView.setAdapter(adapter);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDividerDecoration());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        adapter.openLoadAnimation(5);
    }

    //加载年度计划数据
    private void loadPlans(){
        // The list is emptied before requesting, so a recreated view does not keep rows from an
        // earlier load.
        this.planItems.clear();
        String url = String.format("%s/home/stamp_next_year_plan", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String actionType, JSONObject jsonResult, boolean isSuccessful) {
                if (isSuccessful){
                    try {
                        String str = JsonUtil.getString(jsonResult, "last_start");
                        // A missing "items" key throws JSONException, which is caught below; rows
                        // parsed before the exception stay and the list is still built.
                        JSONArray jsonArray = (JSONArray)jsonResult.get("items");
                        if (jsonArray != null && jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++){
                                PlanItem planItem = new PlanItem();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                planItem.title = JsonUtil.getString(jsonObject, "title");
                                String sn = JsonUtil.getString(jsonObject, "sn");
                                planItem.serialNumber = sn;
                                planItem.stampId = JsonUtil.getString(jsonObject, "stamp_id");
                                planItem.stampYear = JsonUtil.getString(jsonObject, "stamp_year");
                                planItems.add(planItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This runs on failure too, so the list is created either way (empty on failure);
                // it is skipped once the view is gone because of the isEnabled gate.
                initRecyclerView();
            }
        });
    }

    private class PlanAdapter extends BaseQuickAdapter<PlanItem, com.chad.library.adapter.base.BaseViewHolder>{
        public PlanAdapter(@LayoutRes int layoutResId, @Nullable List<PlanItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, PlanItem item) {
            TextView textView = (TextView)helper.getView(R.id.tv_title);
            helper.setText(R.id.tv_title, item.title);
            // The serial number is shown followed by a dot, so "12" becomes "12.".
            helper.setText(R.id.tv_date, item.serialNumber +".");
            // TextUtils.isEmpty treats a null or "" stamp id alike, giving dark grey; both
            // branches set a color so a recycled row doesn't keep the previous color.
            if (TextUtils.isEmpty(item.stampId)){
                textView.setTextColor(Color.parseColor("#FF222222"));
            }else {
                textView.setTextColor(Color.parseColor("#03C087"));
            }
        }
    }

    /**
     * Fragment events are ignored by this screen.
     */
    @Override
    public void onFragmentEvent(int fragmentAction) {

    }
}
