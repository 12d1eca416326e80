/*
 * Builds a product screen that combines a flipper of platform messages, an image banner, a
 * two-column product grid and a year filter, each filled by its own request. createContentView
 * starts four independent loads. Each callback parses its JSON into a field list and then rebuilds
 * the matching view, so messages, banners and products are drawn only once their data is in.
 * Products are paged: a pageStart of 0 makes loadProducts clear the list first, any other value
 * makes it append, and lastStart holds the server's last_start cursor for the next page.
 * selectedYear carries the picked year into later pages, and yearNavs, loaded separately, supplies
 * the picker's year options.
 */
package com.telralor.stamp.ui.simulationofcoin.simulationtypes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.attention.SearchHotStampFragment;
import com.telralor.stamp.ui.bean.ProductData;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.picker.PickerDialog;
import com.telralor.stamp.ui.picker.PickerItem;
import com.telralor.stamp.ui.shopping.ShopingMallDetailFragment;
import com.telralor.stamp.util.ImageHelper;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment-主要大师
 */
public class MasterFousFragment extends FragmentRoot implements OnBannerListener{
    private View rootView;
    /**
     * Backing list of the product grid. The adapter is built on this same list object, so its
     * indexes match adapter positions.
     */
    private List<ProductData.ItemsBean> products = new ArrayList<>();
    private RecyclerView recyclerView;
    private MasterFousProductAdapter productAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Zero means the next loadProducts starts a fresh list by clearing products. Any other value,
     * such as the 100 set by load-more, makes it append.
     */
    private int pageStart = 0;
    /**
     * Cursor taken from the last response's last_start and sent as start when loading more; null
     * until the first product response sets it.
     */
    private String lastStart;
    /**
     * Year of the last confirmed picker choice, or empty for no filter; refresh resets it to
     * empty.
     */
    private String selectedYear = "";
    /**
     * Year options filled by loadYearNavs and read only when the date dialog is first built.
     */
    private List<YearNavItem> yearNavs = new ArrayList<>();
    private ArrayList<MessageItem> messages = new ArrayList<>();
    private ArrayList<BannerItem> banners = new ArrayList<>();
    /**
     * Built on the first filter click and reused afterwards, so its options come from yearNavs as
     * they were at that click.
     */
    private PickerDialog dateDialog = null;	// 发行日期筛选弹窗

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindClickListeners and every result handler look views up through rootView, so the
        // inflate must come first.
        rootView = inflater.inflate(R.layout.fragment_master_fous, container, false);
        bindClickListeners();
        loadMessages();
        // A view rebuilt after load-more starts again from the first page.
        pageStart = 0;
        // An empty year and an empty start ask for the unfiltered first page.
        loadProducts("", "");
        loadBanners();
        loadYearNavs();
        return rootView;
    }

    private void loadMessages() {
        // Cleared before each request so that a reload does not repeat entries.
        messages.clear();
        String url = String.format("%s/home/platform_msg", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // The result handler below writes into views under rootView, so the callback
                // reports itself enabled only while the fragment's view is created.
                return MasterFousFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object tag, String content, JSONObject jo, boolean bSuc) {
                if (bSuc) {
                    try {
                        // A missing items key throws JSONException, which is logged and leaves
                        // messages holding whatever was parsed before the throw.
                        JSONArray messageArray = (JSONArray) jo.get("items");
                        if (null != messageArray && messageArray.length() > 0) {
                            for (int i = 0; i < messageArray.length(); i++) {
                                MessageItem item = new MessageItem();
                                JSONObject msg = messageArray.getJSONObject(i);
                                item.title = JsonUtil.getString(msg, "msg_title");
                                item.content = JsonUtil.getString(msg, "msg_content");
                                messages.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on failure too; with no messages parsed, the flipper gets no new children.
                showMessages();
            }
        });
    }

    /**
     * 显示--最新动态
     */
    private void showMessages() {
        ViewFlipper flipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
        // Each call adds one child per message and removes none, so the flipper keeps whatever it
        // already holds.
        for (int i = 0; i < messages.size(); i++){
            MessageItem messItem = messages.get(i);
            View view1 = View.inflate(getContext(), R.layout.item_opration_detail, null);
            TextView tv_title = (TextView) view1.findViewById(R.id.tv_operationName);
            TextView tv_content = (TextView) view1.findViewById(R.id.tv_operationContent);
            tv_title.setText(messItem.title);
            tv_content.setText(messItem.content);
            flipper.addView(view1);
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    private void loadBanners() {
        banners.clear();
        // Banners come from a static JSON file on staticHost rather than from the API host.
        String url = String.format("%s/json/ads/store_banner.json", ApiRequest.staticHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return MasterFousFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object tag, String content, JSONObject jo, boolean bSuc) {
                try {
                    // The file holds a banner array of groups, each with a datas array, and all
                    // entries are flattened into banners in file order; for example, groups of 2
                    // and 3 entries give 5 banners.
                    JSONArray bannerArray = (JSONArray) jo.get("banner");
                    if (null != bannerArray && bannerArray.length() > 0) {
                        for(int i = 0; i < bannerArray.length(); ++i) {
                            JSONObject bannerObj = bannerArray.getJSONObject(i);
                            JSONArray bannerDataArray = (JSONArray) bannerObj.get("datas");
                            for(int j = 0; j < bannerDataArray.length(); j++) {
                                JSONObject bannerData = bannerDataArray.getJSONObject(j);
                                String title = JsonUtil.getString(bannerData, "title");
                                String clickUrl = JsonUtil.getString(bannerData, "click_url");
                                String image = JsonUtil.getString(bannerData, "image");
                                String productId = JsonUtil.getString(bannerData, "product_id");
                                BannerItem banner = new BannerItem(title, clickUrl, image, productId);
                                banners.add(banner);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // banners is never null, so setupBanner runs after every response, even when
                // nothing was parsed.
                if (banners != null) {
                    setupBanner();
                }
            }
        });
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // 邮票发行日期筛选
        rootView.findViewById(R.id.iv_selectDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开发行日期筛选弹窗
                if (dateDialog == null) {
                    // createDateDialog shows the dialog itself, so the first click needs no
                    // show(); later clicks reopen the same instance.
                    dateDialog = createDateDialog(1);
                } else {
                    dateDialog.show();
                }
            }
        });

        //进入搜索页
        rootView.findViewById(R.id.mEtSearchStamp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity.start(getActivity(), SearchHotStampFragment.class.getName());
            }
        });
    }

    private void setupBanner() {
        Banner banner = (Banner)rootView.findViewById(R.id.banner);
        // Image URLs are collected in banners order, so a banner position later indexes the same
        // BannerItem in OnBannerClick.
        ArrayList<String> bannerArray = new ArrayList<>();
        if (null != banners && banners.size() > 0) {
            for(int i = 0; i < banners.size(); i++) {
                bannerArray.add(banners.get(i).imageUrl);
            }
        }
        //设置轮播图片
        banner.setImages(bannerArray);
        //设置轮播样式
        banner.setBannerStyle(1);
        //设置指示器位置
        banner.setIndicatorGravity(6);
        //设置轮播动画
        banner.setBannerAnimation(com.youth.banner.Transformer.DepthPage);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        //设置是否自动轮播
        banner.isAutoPlay(true);
        banner.setOnBannerListener(this);// 轮播图片的监听
        //开始调用的方法，启动轮播图。
        banner.start();
    }

    @Override
    public void OnBannerClick(int position) {
        // position is an index into banners, which is valid because setupBanner built the image
        // list from banners in the same order.
        BannerItem bannerItem = banners.get(position);
        String clickUrl = bannerItem.clickUrl;
        String productId = bannerItem.productId;
        // Only banners with a product_id open the product detail page; the others do nothing on
        // click.
        if (!TextUtils.isEmpty(productId)) {
            Intent intent = CommonFragmentActivity.createIntent(getActivity(), ShopingMallDetailFragment.class.getName());
            intent.putExtra(ShopingMallDetailFragment.extraKey, productId);
            startActivity(intent);
        }
    }

    private void loadYearNavs() {
        yearNavs.clear();
        String url = String.format("%s/stamp/year_navs", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        // Sent as a post, unlike the messages get. The response only fills yearNavs and draws
        // nothing.
        request.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return MasterFousFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object tag, String content, JSONObject jo, boolean bSuc) {
                if (bSuc) {
                    try {
                        JSONArray yearArray = (JSONArray) jo.get("items");
                        if (null != yearArray && yearArray.length() > 0) {
                            for (int i = 0; i < yearArray.length(); i++) {
                                YearNavItem item = new YearNavItem();
                                JSONObject year = yearArray.getJSONObject(i);
                                // Each item keeps title, type and year, but only year is shown in
                                // the picker.
                                item.title = JsonUtil.getString(year, "title");
                                item.type = JsonUtil.getString(year, "type");
                                item.year = JsonUtil.getString(year, "year");
                                yearNavs.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 布置产品列表
     */
    private void setupProductList() {
        // This runs after every product load, including refresh and paging. The adapter and
        // layout manager are set once per view, and later calls reuse them, so paging keeps the
        // grid's place.
        refreshLayout = (SmartRefreshLayout)rootView.findViewById(R.id.materialRefreshLayout);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.mRvRightView);
        // A missing adapter marks the first call for this view. Later calls only refresh the
        // existing adapter, which shares the products list.
        if (null == recyclerView.getAdapter()) {
            productAdapter = new MasterFousProductAdapter(R.layout.list_item_product_right, products);
            recyclerView.setAdapter(productAdapter);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else {
            productAdapter.notifyDataSetChanged();
        }

        recyclerView.setNestedScrollingEnabled(false);
        // Checked so that repeated calls do not stack dividers.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new ListDividerDecoration());
        }

        //无数据时显示
        if (products != null && products.size() == 0) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(-1,-1);
            view.setLayoutParams(para);
            productAdapter.setEmptyView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(v, "暂无数据", Snackbar.LENGTH_SHORT).show();
                }
            });
        }

        //item点击事件
        productAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (products != null) {
                    ProductData.ItemsBean item = products.get(position);
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), ShopingMallDetailFragment.class.getName());
                    intent.putExtra(ShopingMallDetailFragment.extraKey, item.getProduct_id());
                    startActivity(intent);
                }
            }
        });

        productAdapter.openLoadAnimation(273);

        // The refresh and load-more handlers are registered again after every load. They read the
        // fragment's fields when they run, not values captured here.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh drops the year filter and the cursor, and pageStart 0 makes loadProducts
                // clear the list.
                pageStart = 0;
                selectedYear = "";
                loadProducts("", "");
                // loadProducts has already cleared products on the call above, so this notify
                // tells the grid that the list is now empty.
                productAdapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Only the difference from 0 matters to loadProducts, which then appends instead
                // of clearing.
                pageStart = 100;
                // Paging sends the year picked last, so later pages keep the year filter.
                loadProducts(selectedYear, lastStart);
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * Posts one product_list page request. start is the cursor (empty for the first page) and year
     * is the filter (empty for all years).
     */
    private void loadProducts(String year, String start) {
        // The clear happens when the request is sent, not when it returns, so the grid data stays
        // empty if the request fails.
        if (pageStart == 0) {
            products.clear();
        }
        String url = String.format("%s/product/product_list", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("start", start);
        request.addParam("step", "");
        request.addParam("orderBy", "");
        request.addParam("direction", "");
        request.addParam("year", year);
        request.addParam("category", "");
        request.addParam("variety", "");
        // class and type are fixed. This list sends type 0, where the MasterLatelyFragment list
        // sends type 1.
        request.addParam("class", "0");
        request.addParam("type", "0");
        request.post(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return MasterFousFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object tag, String content, JSONObject jo, boolean bSuc) {
                if (bSuc) {
                    Gson gson = new Gson();
                    // The raw body is parsed into ProductData with Gson; the JSONObject jo is not
                    // used here.
                    ProductData productData = gson.fromJson(content, ProductData.class);
                    if (productData != null) {
                        List<ProductData.ItemsBean> items = productData.getItems();
                        // Stored even when items is null, so the next load-more uses this
                        // response's cursor.
                        lastStart = productData.getLast_start();
                        if (items != null) {
                            // Items are appended in response order after any kept from earlier
                            // pages; for example, 20 kept plus 20 new gives 40 rows.
                            for (int i = 0; i < items.size(); i++) {
                                ProductData.ItemsBean product = items.get(i);
                                products.add(product);
                            }
                        }
                    }
                }
                // products is never null, so the grid is rebuilt after every response, including
                // failures.
                if (products != null) {
                    setupProductList();
                }
            }
        });
    }

    @Override
    public void onFragmentEvent(int event) {

    }

    /**
     * 创建发行日期筛选弹窗
     * @param dateType 弹窗类型，1：按年份筛选
     * @return 创建并已显示的弹窗
     */
    private PickerDialog createDateDialog(int dateType) {
        PickerDialog dialog = new PickerDialog(getActivity());
        dialog.setMode(86);
        // The dialog is shown before its title, buttons and items are set.
        dialog.show();

        dialog.setTitle("筛选发行日期");
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("确定", new PickerDialog.DateSelectListener<PickerItem, PickerItem, PickerItem, PickerItem, PickerItem>() {
            @Override
            public boolean onSelected(View view, @Nullable PickerItem year, @Nullable PickerItem month, @Nullable PickerItem day, @Nullable PickerItem hour, @Nullable PickerItem minute) {
                // Zero makes loadProducts clear the list, so a new filter starts from the first
                // page.
                pageStart = 0;
                String year_value = "";
                // With no year chosen, the value stays empty, which requests all years. Otherwise
                // getValue() is turned into a string; for example, a value of 2018 becomes "2018".
                if (year != null) {
                    year_value = year.getValue() + "";
                }
                // Kept so that load-more sends the same year.
                selectedYear = year_value;
                // An empty start requests the first page of the filtered list.
                loadProducts(year_value, "");
                productAdapter.notifyDataSetChanged();
                return false;
            }
        });

        // Only type 1 fills the picker, with the year options and the first one selected. Any
        // other type leaves the picker without items.
        switch(dateType) {
            case 1: {
                dialog.setItems(buildYearOptions(), null, null, null, null);
                dialog.setSelection(0, 0, 0, 0, 0);
            } break;
        }
        return dialog;
    }

    private PickerItem[] buildYearOptions() {
        // One option per yearNavs entry, in the same order; an empty list yields a zero-length
        // array.
        int size = yearNavs.size();
        PickerItem[] langItems = new PickerItem[size];

        for (int i = 0; i < size; i++) {
            String year = yearNavs.get(i).year;
            langItems[i] = new PickerItem(year);
        }
        return langItems;
    }

    /**
     * Binds the grid rows. Its data list is the fragment's products, so changes to that list show
     * after a notify.
     */
    class MasterFousProductAdapter extends BaseQuickAdapter<ProductData.ItemsBean, BaseViewHolder> {
        public MasterFousProductAdapter(@LayoutRes int layoutResId,
                                        @Nullable List<ProductData.ItemsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ProductData.ItemsBean item) {
            // The original-price view gets strike-through styling on every bind.
            TextView view = (TextView)helper.getView(R.id.tv_productTbPrice);
            view.getPaint().setAntiAlias(true);//抗锯齿
            view.getPaint().setFlags(17);// 给原价加横线

            // For example, the price reads "¥ 12.5/枚" for unit_price 12.5 and stamp_unit 枚, and
            // the stock reads "库存" followed by the count.
            helper.setText(R.id.tv_productTitle, item.getTitle())
                    .setText(R.id.tv_productPrice, "¥ " + item.getUnit_price() + "/" + item.getStamp_unit())
                    .setText(R.id.tv_productTbPrice, item.getOriginal_price())
                    .setText(R.id.tv_productStock, "库存" + item.getStock());
            ImageHelper.displayImage2(item.getImage(), (ImageView) helper.getView(R.id.iv_productPic), false);
            ImageView ivHot = (ImageView) helper.getView(R.id.iv_hot);
            // Both branches are set because a recycled row may still carry the visibility from an
            // earlier item.
            if (item.getIs_hot() == 1) {
                ivHot.setVisibility(View.VISIBLE);
            }else {
                ivHot.setVisibility(View.GONE);
            }

        }
    }

    /**
     * One flipper entry. loadMessages sets its title and content from msg_title and msg_content.
     */
    private class MessageItem {
        private String title = "";
        private String content = "";
        private String link = "";
        private String date = "";
        private String type = "";
        private String extraOne = "";
        private String extraTwo = "";
    }

    /**
     * One year option from the year_navs response.
     */
    private class YearNavItem {
        private String title = "";
        private String type = "";
        private String year = "";
    }

    /**
     * One slide. imageUrl feeds the banner, and productId decides whether a click opens the detail
     * page.
     */
    class BannerItem {
        public String title = "";
        public String imageUrl = "";
        private String clickUrl = "";
        private String productId = "";

        public BannerItem(String title, String clickUrl, String imageUrl, String productId) {
            this.title = title;
            this.clickUrl = clickUrl;
            this.productId = productId;

            // An empty image leaves imageUrl at its empty default. A value starting with "https"
            // is kept as it is, and anything else is treated as a path on staticHost; for example,
            // "ads/a.jpg" becomes staticHost + "/ads/a.jpg".
            if (0 < imageUrl.length()) {
                if (!imageUrl.startsWith("https")) {
                    this.imageUrl = ApiRequest.staticHost + "/" + imageUrl;
                }
                else {
                    this.imageUrl = imageUrl;
                }
            }
        }
    }

    /**
     * Lets the banner load its slides through ImageHelper. path is cast to String because
     * setupBanner passes only URL strings.
     */
    class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageHelper.displayImage2((String)path, imageView, true);
        }
    }
}
