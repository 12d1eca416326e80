/*
 * Shows the details of one simulated stamp holding and its deal history. createContentView reads
 * the group and stamp ids from the hosting activity's intent, binds the views and calls
 * loadGroupInfo. That callback parses every returned item and its nested deals into stampGroups,
 * then fills the summary views and the deal list from the first entry only. stampGroups is the
 * state that callback shares with DealRecordAdapter and onClick: the adapter is attached only once
 * the list holds an entry, and the buy and sell buttons pass that entry on when it exists. The
 * title bar's delete button removes the group on the server and finishes the activity on success.
 */
package com.telralor.stamp.ui.simulationofcoin.simulationtypes;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentNavigator;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.component.ListViewVScrollView;
import com.telralor.stamp.ui.simulationofcoin.PriceFormatter;
import com.telralor.stamp.util.TextFormat;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @todo 模拟详情
 */
public class SimulationDetailFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Both requests send these as group_id and stamp_id. createContentView overwrites the defaults
     * with getStringExtra, which returns null when the extra is absent, so they may be null from
     * then on.
     */
    private String groupId = "";
    private String stampId = "";

    private View rootView;
    private TextView bidText;
    private TextView nowPriceText;
    private TextView brokerageText;
    private TextView taxText;
    private TextView costText;
    private TextView newPriceText;
    private TextView floatAccumulativePercentText;
    private TextView accumulativePercentText;

    private ListViewVScrollView detailList;

    /**
     * The caller must put the ids under these intent extra keys before the activity starts, since
     * createContentView reads them from the activity's intent rather than from fragment arguments.
     */
    public static String groupKeyExtra = "SimulationDetailFragment_Key";
    public static String stampKeyExtra = "SimulationDetailFragment_StampKey";
    /**
     * Cleared and refilled by each loadGroupInfo response. Only index 0 is ever displayed or
     * passed on, so any further items the server returns are parsed but not used.
     */
    private List<StampGroupInfo> stampGroups = new ArrayList<>();

    /**
     * One parsed element of the response's items array. Amounts stay as the server's strings and
     * are formatted only when shown; the change and accumulative fields are parsed to float so
     * their sign can be tested.
     */
    public class StampGroupInfo {
        public float netChange;
        public String name;
        public String stampId;
        public String newPrice;
        // the price that Designate buy/sell trade at: the latest price
        public String price;
        public String totalBrokerage;
        public String totalTax;
        public String costPrice;
        public String nowPrice;
        public String floatCostPrice;
        public String floatNowPrice;
        public String useQty;
        public float accumulativePrice;
        public float accumulativePercent;
        public float floatAccumulativePrice;
        public float floatAccumulativePercent;
        public String cost;
        public String status;
        public String remark;
        /**
         * Stays null unless the item carries a non-empty nested items array.
         */
        public ArrayList<DealRecord> deals;
    }

    /**
     * One nested deal of a group; the list rows show only createDate, dealType, qty and price.
     */
    public class DealRecord {
        public float netChange;
        public String mnid;
        public String uuid;
        public String name;
        public String stampId;
        public String groupId;
        public String dealType;
        public String price;
        public String qty;
        public String brokerage;
        public String tax;
        public String createDate;
        public String costPrice;
        public String newPrice;
        public String nowPrice;
        public String holdPrice;

    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_simulation_detail, container, false);

        // Read from the activity's intent, so every fragment hosted by the same activity sees the
        // same ids.
        groupId = getActivity().getIntent().getStringExtra(groupKeyExtra);
        stampId = getActivity().getIntent().getStringExtra(stampKeyExtra);
        setupTitleBar();
        bindViews();
        // bindViews has to run before this, because the response callback writes straight into the
        // TextView fields that bindViews assigns.
        loadGroupInfo();
        return rootView;
    }

    /**
     * @todo Bind views
     */
    private void bindViews() {
        bidText = (TextView) rootView.findViewById(R.id.tv_detail_bid);
        nowPriceText = (TextView) rootView.findViewById(R.id.tv_detail_now_price);
        brokerageText = (TextView) rootView.findViewById(R.id.tv_detail_total_brokerage);
        taxText = (TextView) rootView.findViewById(R.id.tv_detail_total_tax);
        costText = (TextView) rootView.findViewById(R.id.tv_detail_cost);
        newPriceText = (TextView) rootView.findViewById(R.id.tv_detail_new_price);
        floatAccumulativePercentText = (TextView) rootView.findViewById(R.id.tv_detail_float_accumulative_percent);
        accumulativePercentText = (TextView) rootView.findViewById(R.id.tv_detail_accumulative_percent);
        detailList = (ListViewVScrollView) rootView.findViewById(R.id.mLVDetail);

        // Kept local because only their clicks matter; onClick tells them apart by view id.
        TextView tvBuy = (TextView)rootView.findViewById(R.id.tv_simulationBuy);
        TextView tvSell = (TextView)rootView.findViewById(R.id.tv_simulationSell);

        tvBuy.setOnClickListener(this);
        tvSell.setOnClickListener(this);
    }

    /**
     * @todo Load group information
     */
    private void loadGroupInfo() {
        // Emptied before the request so a repeat load starts fresh. If the request fails, the list
        // stays empty and the display step in the callback does nothing.
        stampGroups.clear();

        String url = String.format("%s/Simulate/get_group_info_by_stamp_id", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 1);
        apiRequest.addParam("group_id", groupId);
        apiRequest.addParam("stamp_id", stampId);

        apiRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                // Tied to isViewCreated so the request can tell whether the views this callback
                // writes to still exist.
                return isViewCreated();
            }

            @Override
            public void onResult(Object content, String url, JSONObject jsonResult, boolean success) {
                if (success) {
                    try {
                        // JSONObject.get throws JSONException when items is absent; the catch
                        // below then leaves stampGroups as filled so far.
                        JSONArray itemList = (JSONArray) jsonResult.get("items");
                        if (itemList != null && itemList.length() > 0) {
                            for (int i = 0; i < itemList.length(); i++) {
                                JSONObject obj = itemList.getJSONObject(i);
                                StampGroupInfo stampGroupInfo = new StampGroupInfo();
                                stampGroupInfo.netChange = JsonUtil.getFloat(obj, "net_change");
                                stampGroupInfo.name = JsonUtil.getString(obj, "name");
                                stampGroupInfo.stampId = JsonUtil.getString(obj, "stamp_id");
                                stampGroupInfo.newPrice = JsonUtil.getString(obj, "new_price");
                                // price starts equal to newPrice, so designate screens that
                                // receive this object trade at the latest price.
                                stampGroupInfo.price = stampGroupInfo.newPrice;
                                stampGroupInfo.totalBrokerage = JsonUtil.getString(obj, "total_brokerage");
                                stampGroupInfo.totalTax = JsonUtil.getString(obj, "total_tax");
                                stampGroupInfo.costPrice = JsonUtil.getString(obj, "cost_price");
                                stampGroupInfo.nowPrice = JsonUtil.getString(obj, "now_price");
                                stampGroupInfo.floatCostPrice = JsonUtil.getString(obj, "float_cost_price");
                                stampGroupInfo.floatNowPrice = JsonUtil.getString(obj, "float_now_price");
                                stampGroupInfo.useQty = JsonUtil.getString(obj, "use_qty");
                                stampGroupInfo.accumulativePrice = JsonUtil.getFloat(obj, "accumulative_price");
                                stampGroupInfo.accumulativePercent = JsonUtil.getFloat(obj, "accumulative_percent");
                                stampGroupInfo.floatAccumulativePrice = JsonUtil.getFloat(obj, "float_accumulative_price");
                                stampGroupInfo.floatAccumulativePercent = JsonUtil.getFloat(obj, "float_accumulative_percent");
                                stampGroupInfo.cost = JsonUtil.getString(obj, "cost");

                                // Deals come from a nested array, also named items, inside each
                                // group element; it is read through JsonUtil rather than
                                // JSONObject.get.
                                JSONArray dealItemList = JsonUtil.getJSONArray(obj, "items");
                                if (dealItemList != null && dealItemList.length() > 0) {
                                    stampGroupInfo.deals = new ArrayList<DealRecord>();
                                    for (int j = 0; j < dealItemList.length(); j++) {
                                        JSONObject dealObj = dealItemList.getJSONObject(j);
                                        DealRecord dealRecord = new DealRecord();
                                        dealRecord.netChange = JsonUtil.getFloat(dealObj, "net_change");
                                        dealRecord.mnid = JsonUtil.getString(dealObj, "mnid");
                                        dealRecord.uuid = JsonUtil.getString(dealObj, "uuid");
                                        dealRecord.name = JsonUtil.getString(dealObj, "name");
                                        dealRecord.stampId = JsonUtil.getString(dealObj, "stamp_id");
                                        dealRecord.groupId = JsonUtil.getString(dealObj, "group_id");
                                        dealRecord.dealType = JsonUtil.getString(dealObj, "deal_type");
                                        dealRecord.price = JsonUtil.getString(dealObj, "price");
                                        dealRecord.qty = JsonUtil.getString(dealObj, "qty");
                                        dealRecord.brokerage = JsonUtil.getString(dealObj, "brokerage");
                                        dealRecord.tax = JsonUtil.getString(dealObj, "tax");
                                        dealRecord.createDate = JsonUtil.getString(dealObj, "createdate");
                                        dealRecord.costPrice = JsonUtil.getString(dealObj, "cost_price");
                                        dealRecord.newPrice = JsonUtil.getString(dealObj, "new_price");
                                        dealRecord.nowPrice = JsonUtil.getString(dealObj, "now_price");
                                        dealRecord.holdPrice = JsonUtil.getString(dealObj, "hold_price");
                                        stampGroupInfo.deals.add(dealRecord);
                                    }
                                }
                                stampGroups.add(stampGroupInfo);
                            }
                        }
                    } catch (JSONException e) {
                        // A JSONException part way through drops the element being built and any
                        // after it. The elements already added are kept, and control still falls
                        // through to the display step.
                        e.printStackTrace();
                    }
                }
                // Also reached on failure; this size check is what keeps the adapter and views
                // untouched when nothing was parsed.
                if (stampGroups.size() > 0) {
                    // The adapter holds no data of its own and reads stampGroups.get(0) on each
                    // call, which is why it is attached only inside this size check.
                    DealRecordAdapter adapter = new DealRecordAdapter();
                    detailList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    StampGroupInfo stampDetail = stampGroups.get(0);
                    bidText.setText(stampDetail.name);

                    // A netChange of exactly zero takes the else branch, the same as a negative
                    // one.
                    if (stampDetail.netChange > 0){
                        newPriceText.setTextColor(Color.parseColor("#0A674A"));
                    }else{
                        newPriceText.setTextColor(Color.parseColor("#008B00"));
                    }
                    nowPriceText.setText(PriceFormatter.formatPrice(stampDetail.nowPrice));
                    brokerageText.setText(PriceFormatter.formatPrice(stampDetail.totalBrokerage));
                    // The tax total is shown as received, while the other amounts go through
                    // PriceFormatter.
                    taxText.setText(stampDetail.totalTax);
                    costText.setText(PriceFormatter.formatPrice(stampDetail.cost));
                    newPriceText.setText(PriceFormatter.formatPrice(stampDetail.newPrice));
                    NumberFormat percentFormat = NumberFormat.getPercentInstance();
                    // The sign picks the badge drawable: above zero uses circle_shape7, while zero
                    // or below uses circle_shape8. The same rule applies to accumulativePercent.
                    if (stampDetail.floatAccumulativePercent > 0){
                        floatAccumulativePercentText.setBackgroundResource(R.drawable.circle_shape7);
                    }else {
                        floatAccumulativePercentText.setBackgroundResource(R.drawable.circle_shape8);
                    }

                    if (stampDetail.accumulativePercent > 0){
                        accumulativePercentText.setBackgroundResource(R.drawable.circle_shape7);
                    }else {
                        accumulativePercentText.setBackgroundResource(R.drawable.circle_shape8);
                    }

                    // Appending to an empty string prints the float with Float.toString, so 12.5f
                    // shows as "12.5" and 0.25f as "0.25", with no rounding and no percent sign.
                    floatAccumulativePercentText.setText(stampDetail.floatAccumulativePercent + "");
                    accumulativePercentText.setText(stampDetail.accumulativePercent + "");
                }



            }
        });
    }

    /**
     * @todo 设置标题栏
     */
    private void setupTitleBar() {
        // Builds a fresh TitleBar on each call. It runs both on view creation and from
        // onFragmentEvent.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("模拟详情");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        // The delete button calls deleteGroup directly, with no confirmation step.
        titleBar.setRightButton("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGroup();
            }
        });
    }

    /**
     * Deletes the group for the same ids used to load it. Success finishes the whole hosting
     * activity; failure shows the server message, or the 未知错误 ("unknown error") fallback, as a
     * toast.
     */
    private void deleteGroup() {
        String url = String.format("%s/Simulate/del_group_by_id", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 1);
        apiRequest.addParam("group_id", groupId);
        apiRequest.addParam("stamp_id", stampId);

        apiRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean checkStatus() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object content, String url, JSONObject jsonResult, boolean success) {
                if (success) {
                    getActivity().finish();
                } else {
                    String errorMsg = ApiRequest.getMessage(jsonResult, url, "未知错误");
                    ToastUtil.show(getActivity(), errorMsg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the buy and sell buttons registered in bindViews reach this switch; other ids match
        // no case.
        switch (v.getId()){
            case R.id.tv_simulationBuy:
                // The designate fragment always gets the group id, but gets the group details only
                // when a load has already put an entry in stampGroups; before that it opens
                // without them.
                DesignateBuyFragment designateBuyFragment = new DesignateBuyFragment();
                designateBuyFragment.setGroupId(groupId);
                if (stampGroups.size() > 0){
                    designateBuyFragment.setDetailData(stampGroups.get(0));
                }
                FragmentNavigator.addFragment(this, designateBuyFragment, 0, false);
                break;
            case R.id.tv_simulationSell:
                DesignateSellFragment designateSellFragment = new DesignateSellFragment();
                designateSellFragment.setGroupId(groupId);
                if (stampGroups.size() > 0){
                    designateSellFragment.setStampDetail(stampGroups.get(0));
                }
                FragmentNavigator.addFragment(this, designateSellFragment, 0, false);
                break;
        }
    }

    /**
     * Binds the deals of stampGroups.get(0) to the list. getItem and getItemId return
     * placeholders, so rows are filled by position directly from that list.
     */
    class DealRecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // deals stays null when the group has no deal items
            ArrayList<DealRecord> deals = stampGroups.get(0).deals;
            return deals == null ? 0 : deals.size();
        }

        @Override
        public Object getItem(int position) {
            // Always null; getView reads the deal straight from stampGroups instead of looking it
            // up here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            DealViewHolder holder = null;
            // Row views are inflated once and reused. The holder with the four TextViews rides in
            // the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                // Inflating with a null parent means the row layout's root layout parameters are
                // not applied.
                v = LayoutInflater.from(getActivity()).inflate(R.layout.item_coin_detail_show_child_item, null);
                holder = new DealViewHolder();
                holder.createDateText = (TextView) v.findViewById(R.id.tv_detail_createdate);
                holder.dealTypeText = (TextView) v.findViewById(R.id.tv_detail_deal_type);
                holder.qtyText = (TextView) v.findViewById(R.id.tv_detail_qty);
                holder.priceText = (TextView) v.findViewById(R.id.tv_detail_price);
                v.setTag(holder);

            } else {
                v = convertView;
                holder = (DealViewHolder) v.getTag();
            }

            // position is within range because getCount returned the size of this same deals list.
            DealRecord obj = stampGroups.get(0).deals.get(position);

            // Keeps the first 11 characters of createdate (indices 0 to 10); a shorter string
            // throws StringIndexOutOfBoundsException.
            String day = obj.createDate.substring(0, 11);
            holder.createDateText.setText(day);
            // Deal type 1 shows 买入 (buy) and 2 shows 卖出 (sell). Any other value leaves the text
            // unchanged, which for a recycled row is whatever it showed before.
            if (obj.dealType.equals("1")){
                holder.dealTypeText.setText("买入");
            }else if (obj.dealType.equals("2")){
                holder.dealTypeText.setText("卖出");
            }
            // Quantity is re-printed with two decimals, so a qty that parses to 3.0 shows as
            // "3.00".
            holder.qtyText.setText(String.format("%.2f", TextFormat.parseFloat(obj.qty)));
            holder.priceText.setText(PriceFormatter.formatPrice(obj.price));

            return v;
        }
    }

    /**
     * Row view cache that getView stores in each row's tag.
     */
    public class DealViewHolder {
        public TextView createDateText;
        public TextView dealTypeText;
        public TextView qtyText;
        public TextView priceText;
    }

    @Override
    public void onFragmentEvent(int eventType) {
        // Rebuilds the title bar whatever eventType is.
        setupTitleBar();
    }
}
