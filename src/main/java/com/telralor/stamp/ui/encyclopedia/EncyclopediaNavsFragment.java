/*
 * Shows stamps grouped by year: a left list of years fetched from the year_navs endpoint and a
 * right list of stamps fetched page by page from get_stamp_list_by_year. Picking a year, choosing
 * a sort button, pull-to-refresh and load-more all end in loadStamps. loadStamps either clears the
 * right list or appends to it, depending on refreshMode, which each caller sets first. The chosen
 * year, sort field and direction are kept in CacheUtil under LeftYearType, orderByType and
 * orderSort, so later refreshes and pages reuse them. lastStart carries the paging cursor from one
 * response to the next request.
 */
package com.telralor.stamp.ui.encyclopedia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.CacheUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.RightModel;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;
import com.telralor.stamp.ui.wikipedia.WikipediaDetailAllBaseFragment;
import com.telralor.stamp.util.ImageHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百科 - 邮"品"大观
 **/
public class EncyclopediaNavsFragment extends FragmentRoot
{
    private View rootView;

    /**
     * Backs the left year list. The year adapter wraps this same list object, so the list is
     * cleared and filled in place rather than replaced.
     */
    private List<YearNavItem> yearNavs = new ArrayList<>();
    private RecyclerView leftRecyclerView;

    private RecyclerView rightRecyclerView;
    /**
     * Backs the right stamp list. The adapter wraps this same list object, and on a click the
     * whole list is also passed to the detail screen.
     */
    private List<RightModel> rightModels = new ArrayList<>();
    private RightStampAdapter rightAdapter;
    private TextView dateTextView;
    private SmartRefreshLayout refreshLayout;
    private boolean enabled = true;

    /**
     * Paging cursor returned by the server as last_start. Load-more sends it back as start, while
     * refresh, year picks and sort changes send an empty start to ask from the first page.
     * Example: if a response gives last_start X, the next load-more asks with start X and appends
     * the results.
     */
    private String lastStart = "";

    //0 - refresh , 1 - load
    private int refreshMode = 0;

    // Incremented on every loadStamps call; only the latest request's response is applied.
    private int loadGeneration = 0;

    /**
     * A button's position in this array is the index passed to applySortOrder: 0 for rbPrice, 1
     * for rbDate.
     */
    private int[] sortButtonIds = {R.id.rbPrice, R.id.rbDate};
    private RadioButton priceRadio;
    private RadioButton dateRadio;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(R.layout.fragment_encyclopedia_navs, container, false);
        this.initToolbar();
        // initViews has to run after inflation because it looks up the recycler and refresh views
        // inside rootView.
        this.initViews();
        return this.rootView;
    }

    private void initViews()
    {
        leftRecyclerView = (RecyclerView) this.rootView.findViewById(R.id.mRvLeftView);
        rightRecyclerView = (RecyclerView) this.rootView.findViewById(R.id.mRvRightView);
        refreshLayout = (SmartRefreshLayout) this.rootView.findViewById(R.id.materialRefreshLayout);
        this.loadYearNavs();
        // This first request runs before initRightList, while rightAdapter is still null, which is
        // why loadStamps checks the adapter for null before notifying it. It uses refreshMode's
        // default of 0, so it clears the list and fills it.
        this.loadStamps("", lastStart, "publish_date", "DESC");
        this.initRightList();

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Set before loadStamps because loadStamps reads refreshMode at its start to
                // decide whether to empty the list.
                refreshMode = 0;
                String year = CacheUtil.getString("LeftYearType");
                String orderBy= CacheUtil.getString("orderByType");
                String sort = CacheUtil.getString("orderSort");
                // Pull-to-refresh asks from the first page, as the first load does.
                loadStamps(year, "", orderBy, sort);
                rightAdapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Mode 1 keeps the current items, so the new page is appended after them.
                refreshMode = 1;
                String year = CacheUtil.getString("LeftYearType");
                String orderBy= CacheUtil.getString("orderByType");
                // The next page comes in the direction picked with the sort buttons.
                String sort = CacheUtil.getString("orderSort");
                loadStamps(year, lastStart, orderBy, sort);
                refreshLayout.finishLoadmore();
            }
        });
    }

    private void initRightList() {
        // The adapter holds rightModels itself, so loadStamps only has to change that list and
        // call notifyDataSetChanged.
        this.rightAdapter = new RightStampAdapter(R.layout.list_item_right, this.rightModels);
        rightRecyclerView.setAdapter(rightAdapter);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this.getActivity());
        layoutManager.setOrientation(WrapContentLinearLayoutManager.VERTICAL);
        rightRecyclerView.setLayoutManager(layoutManager);
        rightRecyclerView.addItemDecoration(new ListDividerDecoration());

        // The empty view is attached only when the list has no items at this moment. Tapping it
        // asks again for the year list and for stamps with no year, sorted by publish_date
        // descending, with lastStart as the start.
        if (rightModels != null) {
            int amount = rightModels.size();
            if (amount == 0) {
                View empty = this.getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
                // The view is inflated with no parent, so it gets an explicit match-parent width
                // and height (-1).
                empty.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                rightAdapter.setEmptyView(empty);
                empty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadYearNavs();
                        loadStamps("", lastStart, "publish_date", "DESC");
                    }
                });
            }
        }

        rightAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The year sent to the detail screen is the last one saved by a left-list click;
                // it is not read from the stamp model.
                String year = CacheUtil.getString("LeftYearType");
                RightModel model = rightModels.get(i);
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), WikipediaDetailAllBaseFragment.class.getName());
                intent.putExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY, model.stamp_id);
                intent.putExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY_TITLE, model.title);
                intent.putExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY_YEAR, year);
                // rightModels is created as an ArrayList and never reassigned, so this cast
                // succeeds.
                intent.putParcelableArrayListExtra(WikipediaDetailAllBaseFragment.EXTRA_KEY_DATA, (ArrayList<? extends Parcelable>) rightModels);
                startActivity(intent);
            }
        });

        rightAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        // The header holds the selected-year label and the two sort buttons. It is inflated with
        // no parent, so its match-parent width and wrap-content height are set by hand before it
        // is added.
        View head = this.getActivity().getLayoutInflater().inflate(R.layout.rv_header, null);
        dateTextView = (TextView) head.findViewById(R.id.tv_selectDate);

        RadioGroup allSortGroup = (RadioGroup)head.findViewById(R.id.rgAllSort);
        priceRadio = (RadioButton) head.findViewById(R.id.rbPrice);
        dateRadio = (RadioButton) head.findViewById(R.id.rbDate);

        allSortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the checked button's position in sortButtonIds. An id that is not in the
                // array, such as the -1 a cleared group reports, matches nothing and triggers no
                // reload.
                for (int index=0; index<sortButtonIds.length; index++) {
                    if (sortButtonIds[index] == checkedId) {
                        onSortChanged(index);
                        break;
                    }
                }
            }
        });

        head.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        rightAdapter.addHeaderView(head);
    }

    private void onSortChanged(int selectedIndex)
    {
        this.applySortOrder(selectedIndex);
    }

    private void applySortOrder(int selectedIndex)
    {
        // Both branches save the sort to CacheUtil so later refreshes, pages and year picks reuse
        // it, then reload from the first page with refreshMode 0. Index 0 (rbPrice) asks for
        // publish_date DESC and index 1 (rbDate) asks for publish_date ASC; orderByType is
        // publish_date in both.
        if (selectedIndex == 0)
        {
            this.refreshMode = 0;
            CacheUtil.putString("orderByType", "publish_date", -1L);
            CacheUtil.putString("orderSort", "DESC", -1L);

            String year= CacheUtil.getString("LeftYearType");
            this.loadStamps(year, "", "publish_date", "DESC");

            // The selected button gets the switch background and white text (-1 is opaque white).
            // The other button loses its background and its text turns grey.
            priceRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            priceRadio.setTextColor(-1);
            dateRadio.setTextColor(Color.parseColor("#979797"));
            dateRadio.setBackground(null);
        }
        else  if (selectedIndex == 1)
        {
            this.refreshMode = 0;
            CacheUtil.putString("orderByType", "publish_date", -1L);
            CacheUtil.putString("orderSort", "ASC", -1L);

            String year= CacheUtil.getString("LeftYearType");
            this.loadStamps(year, "", "publish_date","ASC");

            priceRadio.setBackground(null);
            dateRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            dateRadio.setTextColor(-1);
            priceRadio.setTextColor(Color.parseColor("#979797"));

        }
    }

    /**
     * Sends one page request and fills rightModels from its items. With refreshMode 0 the list is
     * emptied and the view notified first, so old rows disappear at once; with 1 the new items are
     * appended.
     */
    private void loadStamps(String year, String start, String orderBy, String sort)
    {
        this.showLoading(true, false);
        if (this.refreshMode == 0) {
            this.rightModels.clear();
            if (rightAdapter != null) rightAdapter.notifyDataSetChanged();
        }
        // Each call takes a new number. The callback keeps that number and drops its response if a
        // later call has taken a newer one in the meantime.
        final int generation = ++this.loadGeneration;

        String url = String.format("%s/stamp/get_stamp_list_by_year", ApiRequest.apiHost);
        ApiRequest req = new ApiRequest(url, 0);
        req.addParam("start", start);
        // The step parameter is always sent empty.
        req.addParam("step", "");
        req.addParam("orderBy", orderBy);
        req.addParam("direction", sort);
        req.addParam("year", year);
        req.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // Ties this request to whether the fragment's view has been created.
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String error, JSONObject json, boolean success) {
                // A superseded response returns here before it touches lastStart, the list or the
                // loading indicator. The newer request's own callback hides the indicator.
                if (generation != loadGeneration) return;
                if (success) {
                    try {
                        // The cursor is saved before the items are parsed, so a page whose items
                        // fail to parse still moves the cursor forward.
                        lastStart = JsonUtil.getString(json, "last_start");
                        // JSONObject.get throws JSONException when items is missing, and the catch
                        // below then leaves the list unchanged. If a later element fails, the
                        // items already added before it stay in the list.
                        JSONArray dataArray = (JSONArray) json.get("items");
                        if (dataArray != null && dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                RightModel item = new RightModel();
                                JSONObject dataObj = dataArray.getJSONObject(i);
                                item.title = JsonUtil.getString(dataObj, "title");
                                item.image = JsonUtil.getString(dataObj, "image");
                                item.publish_date = JsonUtil.getString(dataObj, "publish_date");
                                item.stamp_id = JsonUtil.getString(dataObj, "stamp_id");
                                item.price = JsonUtil.getString(dataObj, "price");
                                item.comment_qty = JsonUtil.getString(dataObj, "comment_qty");
                                item.like_qty = JsonUtil.getString(dataObj, "like_qty");
                                item.read_qty = JsonUtil.getString(dataObj, "read_qty");
                                item.share_qty = JsonUtil.getString(dataObj, "share_qty");
                                item.fares_amount = JsonUtil.getString(dataObj, "fares_amount");

                                rightModels.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Reached on success and failure alike for the current request, so the indicator
                // is hidden and the list redrawn either way.
                showLoading(false, false);
                if (rightAdapter != null) rightAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadYearNavs()
    {
        // 重置数据
        this.yearNavs.clear();

        // services url
        String url = String.format("%s/stamp/year_navs", ApiRequest.apiHost);
        ApiRequest req = new ApiRequest(url, 0);
        req.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String error, JSONObject json, boolean success) {
                if (success) {
                    try {
                        // Same parsing rules as the stamp list: a missing items key or a bad
                        // element ends the loop through the catch, and items added before it stay.
                        JSONArray dataArray = (JSONArray) json.get("items");
                        if (dataArray != null && dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                YearNavItem item = new YearNavItem();
                                JSONObject dataObj = dataArray.getJSONObject(i);
                                item.title = JsonUtil.getString(dataObj, "title");
                                item.type = JsonUtil.getString(dataObj, "type");
                                item.year = JsonUtil.getString(dataObj, "year");

                                yearNavs.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Redraws whatever yearNavs holds, including after a failed request.
                leftRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        leftRecyclerView.setLayoutManager(layoutManager);

        // The adapter wraps yearNavs itself, so the callback above only has to fill that list and
        // notify.
        YearNavAdapter adapter = new YearNavAdapter(R.layout.list_item_left, this.yearNavs);
        leftRecyclerView.setAdapter(adapter);
        leftRecyclerView.addItemDecoration(new DividerItemDecoration(this.getActivity(), DividerItemDecoration.VERTICAL));

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // A year pick starts a fresh first page, keeps the sort saved in CacheUtil, and
                // stores the year so refresh, load-more and sort changes reuse it.
                refreshMode = 0;
                YearNavItem item = yearNavs.get(i);
                String year = item.year;
                CacheUtil.putString("LeftYearType", year, -1L);
                String sort= CacheUtil.getString("orderSort");
                String orderBy = CacheUtil.getString("orderByType");
                loadStamps(year, "", orderBy, sort);
                // The header label shows the picked year followed by a fixed suffix.
                dateTextView.setText(year + "全部邮票");
            }
        });
    }

    @Override
    public void onFragmentEvent(int eventID) {

    }

    private void initToolbar()
    {
        TitleBar titBar = new TitleBar(this.getActivity());
        titBar.setTitle("");
        titBar.hideBackgrounds();
        titBar.setLeftIconVisible(false);
        titBar.setRightVisible(false);
    }

    /**
     * Binds one RightModel to a row: the image, the title, and three labels built from price, face
     * value and publish date, each with a fixed prefix.
     */
    private class RightStampAdapter extends BaseQuickAdapter<RightModel, BaseViewHolder> {

        public RightStampAdapter(@LayoutRes int layoutResId, @Nullable List<RightModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RightModel model) {
            ImageView iv_pic = (ImageView) helper.getView(R.id.iv_pic);

            String price = "市场估价：" + model.price + "元";
            String facePrice = "邮票面值：" + model.fares_amount;
            String pDate = "发行日期：" + model.publish_date;

            // logo
            ImageHelper.displayImage2(model.image, iv_pic, false);
            helper.setText(R.id.tv_encycloTitle, model.title);
            helper.setText(R.id.tv_encycloPrice, price);
            helper.setText(R.id.tv_encycloFacePrice, facePrice);
            helper.setText(R.id.tv_encycloDate, pDate);
        }
    }

    /**
     * Only year is shown in the left list and sent as the stamp filter.
     */
    private class YearNavItem {
        private String title = "";
        private String type = "";
        private String year = "";
    }

    private class YearNavAdapter extends BaseQuickAdapter<YearNavItem, BaseViewHolder> {

        private YearNavAdapter(@LayoutRes int layoutResId, @Nullable List<YearNavItem> data) { super(layoutResId, data); }

        @Override
        protected void convert(BaseViewHolder helper, YearNavItem item) {
            helper.setText(R.id.tv_date, item.year);
        }
    }
}
