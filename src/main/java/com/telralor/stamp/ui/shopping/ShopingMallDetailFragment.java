/*
 * Shows one product's detail screen, with its price, banner, discount rows, presale dates and two
 * horizontal lists of related products. createContentView reads the product id from the host
 * activity's intent, builds the title bar, binds the views and then requests the product detail.
 * The request callback stores the parsed lists in fields, fills the views and builds the
 * similar-product and package lists; tapping an item in either list opens
 * SimilarRecommendDetailFragment with that item's product id. productDetail and unitPriceList stay
 * null until a successful response arrives, and the click handlers pass them on as they are at tap
 * time. The add-to-cart and pay buttons send a logged-out user to the login screen, and otherwise
 * open ShoppingTypePopWnd with mode 100 or 200.
 */
package com.telralor.stamp.ui.shopping;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.NewLoginFragment;
import com.telralor.stamp.ui.bean.ProductDetailInfo;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;
import com.telralor.stamp.util.ImageHelper;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城类Fragment
 */

public class ShopingMallDetailFragment extends FragmentRoot implements View.OnClickListener,com.youth.banner.listener.OnBannerListener{

    /**
     * Intent extra key under which the host activity must carry the product id; createContentView
     * reads it from the activity's intent.
     */
    public static String extraKey = "ShopingMallDetailFragment_Key";
    private View rootView;
    private Banner banner;
    private TextView stampIdText;//邮票编号
    private TextView titleText;//邮票名称
    private TextView priceText;//邮票价格
    private TextView originalPriceText;//邮票原价
    private LinearLayout discountLayout;//最多优惠
    private LinearLayout deadlineLayout;//预售的截止时间
    private TextView presellDeadlineText;//截止时间
    private TextView presellDeliveryText;//发货时间
    private Button addCarButton;//加入购物车
    private SimilarityAdapter similarityAdapter;
    /**
     * Null until the detail response is parsed; setupSimilarityList is only called once this is
     * non-null.
     */
    private ArrayList<ProductDetailInfo.SimilarityProductData> similarityProducts = null;
    private String productId;
    /**
     * Kept so the request callback can inflate one discount row per entry after createContentView
     * has returned.
     */
    private LayoutInflater inflater;//填充布局
    /**
     * Null until a successful detail response; the title bar's right button checks for null, but
     * onClick passes it to the popup unchecked.
     */
    private ProductDetailInfo productDetail = null;
    private ArrayList<ProductDetailInfo.UnitPriceData> unitPriceList = null;
    private TaoCanAdapter taoCanAdapter;
    private ArrayList<ProductDetailInfo.TaoCanProductData> taoCanProducts = null;
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        this.rootView = inflater.inflate(R.layout.fragment_shoping_mall_detail, container, false);
        // If the intent lacks this extra, productId is null and is sent as the product_id
        // parameter as is.
        productId = getActivity().getIntent().getStringExtra(extraKey);
        setupTitleBar();
        // bindViews runs before loadProductDetail so every view field the callback writes to is
        // already assigned.
        bindViews();
        loadProductDetail();//加载商品信息
        return rootView;
    }

    /**
     * 套餐列表
     */
    private void setupTaoCanList(){
        RecyclerView taoCanRecyclerView = (RecyclerView) this.rootView.findViewById(R.id.mRVTaoCan);//获取RecyclerView
        WrapContentLinearLayoutManager taoCanLinearLayout=new WrapContentLinearLayoutManager(getActivity());
        taoCanLinearLayout.setOrientation(LinearLayoutManager.HORIZONTAL);//设置我们的布局方向水平方向
        // With nested scrolling off, this horizontal list does not take part in its parent's
        // nested scrolling.
        taoCanRecyclerView.setNestedScrollingEnabled(false);//禁止RecyclerView滑动
        taoCanRecyclerView.setLayoutManager(taoCanLinearLayout);//添加布局管理器
        // Each call adds one more decoration, so each rebuild of this list adds another 10 px
        // offset on each side.
        taoCanRecyclerView.addItemDecoration(new SpaceItemDecoration(10));//添加item的间距
        // The adapter is only replaced when the list is non-null; the caller already checks this,
        // so a new adapter is made on each response.
        if (taoCanProducts != null){
            taoCanAdapter = new TaoCanAdapter(R.layout.list_item_recommend_first,taoCanProducts);
        }
        taoCanRecyclerView.setAdapter(taoCanAdapter);//RecyclerView绑定数据
        //item的点击事件
        taoCanAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the taoCanProducts field at tap time, so a position from the current
                // adapter is looked up in the latest parsed list.
                ShopingMallDetailFragment.this.startActivity(getIntentWithlodelRecommendInfo(taoCanProducts,position));
            }
        });
    }

    /**
     * 相似邮票
     */
    private void setupSimilarityList(){
        RecyclerView similarityRecyclerView = (RecyclerView) rootView.findViewById(R.id.mRVRecommend);//获取RecyclerView
        WrapContentLinearLayoutManager genLinearLayout=new WrapContentLinearLayoutManager(getActivity());
        genLinearLayout.setOrientation(LinearLayoutManager.HORIZONTAL);//设置我们的布局方向水平方向
        similarityRecyclerView.setNestedScrollingEnabled(false);//禁止RecyclerView滑动
        similarityRecyclerView.setLayoutManager(genLinearLayout);//添加布局管理器
        similarityRecyclerView.addItemDecoration(new SpaceItemDecoration(10));//添加item的间距
        if (similarityProducts!=null){
            similarityAdapter = new SimilarityAdapter(R.layout.list_item_recommend_first,similarityProducts);
        }
        similarityRecyclerView.setAdapter(similarityAdapter);//RecyclerView绑定数据
        //item的点击事件
        similarityAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks up the tapped position in the similarityProducts field and opens that
                // product's detail screen.
                ShopingMallDetailFragment.this.startActivity(getIntentWithRecommendInfo(similarityProducts,position));
            }
        });
    }

    /**
     * 套餐详情的数据
     */
    private void loadProductDetail() {
        String requestUrl = String.format("%s/product/product_detail", ApiRequest.apiHost);
        // Second argument is passed to ApiRequest unchanged; its meaning is not visible here.
        ApiRequest request = new ApiRequest(requestUrl, 0);
        // The session id comes from the pay service's user info and is sent with the product id as
        // query parameters.
        request.addParam("sid", ServiceLocator.getPayService().getUserInfo().getSessionId());
        request.addParam("product_id", productId);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                // Reports the fragment's view state to ApiRequest; onResult writes straight into
                // the bound views.
                return isViewCreated();
            }

            @Override
            public void onResult(Object tag, String optCode, JSONObject data, boolean isSuccess) {
                // Data is only used when the request succeeded and the payload is neither Java
                // null nor the JSON null sentinel.
                if (isSuccess && data != null && data != JSONObject.NULL) {
                    productDetail = new ProductDetailInfo();
                    productDetail.parseProductDetailInfo(data);//解析数据
                    if (productDetail != null){
                        // The three lists are copied into fields so the adapters, the popup and
                        // the click handlers read the same data.
                        similarityProducts = productDetail.mSimilarityProductDataList;
                        taoCanProducts = productDetail.mTaoCanProductDataList;
                        unitPriceList = productDetail.mUnitPriceDataList;
                        JSONArray jsonArray = productDetail.images;
                        setupBanner(jsonArray);
                        //最多优惠
                        ArrayList<ProductDetailInfo.DiscountItemsData>  discountItemsData = productDetail.mDiscountItemsDataList;
                        // Parallel title and price lists are built in one pass; only the titles
                        // are shown, since each row's price text is set to an empty string.
                        if (discountItemsData != null && discountItemsData.size() > 0) {
                            List<String> discountTitleList = new ArrayList<>();
                            List<String> discountPriceList = new ArrayList<>();
                            for (int i=0;i<discountItemsData.size();i++){
                                discountTitleList.add(discountItemsData.get(i).title);
                                discountPriceList.add(discountItemsData.get(i).discount_price);
                            }
                            // Clearing first keeps a repeated response from appending a second set
                            // of rows; for example, 2 discount items always leave exactly 2 rows.
                            discountLayout.removeAllViews();
                            for(int i = 0; i<discountPriceList.size(); i++) {
                                View view = inflater.inflate(R.layout.add_shop_discount_info, null);
                                TextView moreTitleText = (TextView) view.findViewById(R.id.tv_sellTitle);
                                TextView moreValueText = (TextView) view.findViewById(R.id.tv_sellPrice);
                                moreTitleText.setText(discountTitleList.get(i));
                                moreValueText.setText("");
                                discountLayout.addView(view);
                            }
                        }
                        // Builds text such as "¥ 12.5/" followed by stamp_unit, from unit_price
                        // 12.5.
                        priceText.setText("¥ "+productDetail.unit_price+"/"+productDetail.stamp_unit);//邮票价格
                        originalPriceText.setText("¥ "+productDetail.original_price);//邮票原价
                        originalPriceText.getPaint().setAntiAlias(true);//抗锯齿
                        // setFlags replaces the whole flag set, so ANTI_ALIAS_FLAG is included
                        // again next to the strike-through flag.
                        originalPriceText.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);//中划线
                        stampIdText.setText(productDetail.stamp_id);//邮票编号
                        titleText.setText(productDetail.title);//邮票名称
                        // Only is_presell == 1 counts as presale: add-to-cart is hidden but keeps
                        // its space, and the deadline row shows. Any other value shows the button
                        // and removes the row from layout.
                        if (productDetail.is_presell == 1){//是预售
                            addCarButton.setVisibility(View.INVISIBLE);
                            deadlineLayout.setVisibility(View.VISIBLE);
                            presellDeadlineText.setText("截止时间"+productDetail.presell_deadline_time);//预售截止时间
                            presellDeliveryText.setText(" | 预计发货时间"+productDetail.presell_delivery_time);//预售发货时间

                        }else {//不是预售
                            addCarButton.setVisibility(View.VISIBLE);
                            deadlineLayout.setVisibility(View.GONE);
                        }

                    }
                }
                // These checks run even when the request failed; they then rebuild the lists from
                // whatever an earlier response left in the fields.
                if (similarityProducts != null) {
                    setupSimilarityList();
                }
                if (taoCanProducts != null){
                    setupTaoCanList();
                }
            }
        });
    }

    /**
     * 初始化各控件
     */
    private void bindViews() {
        addCarButton = (Button) rootView.findViewById(R.id.mBTAddCar);
        // The pay button is only needed for its listener, so it is not stored in a field.
        Button payButton = (Button) rootView.findViewById(R.id.mBTPay);
        addCarButton.setOnClickListener(ShopingMallDetailFragment.this);
        payButton.setOnClickListener(ShopingMallDetailFragment.this);
        stampIdText = (TextView) rootView.findViewById(R.id.tv_proDetailStampid);
        titleText = (TextView) rootView.findViewById(R.id.tv_proDetailTitle);
        priceText = (TextView) rootView.findViewById(R.id.tv_orginPrice);
        originalPriceText = (TextView) rootView.findViewById(R.id.tv_taoBaoPrice);
        discountLayout = (LinearLayout) rootView.findViewById(R.id.ll_discountView);
        deadlineLayout = (LinearLayout) rootView.findViewById(R.id.ll_deadLieTime);
        presellDeadlineText = (TextView) rootView.findViewById(R.id.tv_presellDeadlineTime);
        presellDeliveryText = (TextView) rootView.findViewById(R.id.tv_presellDeliveryTime);
    }

    /**
     * 轮播图的数据
     * @param images 图片地址列表
     */
    private void setupBanner( JSONArray images){
        banner = (Banner) rootView.findViewById(R.id.banner);
        ArrayList<String> list = new ArrayList<>();
        // An element whose read throws JSONException is logged and skipped, so the banner list can
        // be shorter than the array.
        for (int i=0;i<images.length();i++){
            try {
                list.add((String) images.get(i));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        banner.setImages(list);
        banner.setBannerStyle(2);
        banner.setImageLoader(new BannerImageLoader());
        banner.setIndicatorGravity(7);
        banner.setBannerAnimation(com.youth.banner.Transformer.DepthPage);
        // Auto-play waits 3000 ms between pages.
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        // OnBannerClick is empty, so tapping a banner page has no effect.
        banner.setOnBannerListener(ShopingMallDetailFragment.this);
        banner.start();
    }

    /**
     * 轮播图ImageLoader
     */
    class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageHelper.loadImage((String) path, imageView, true);
        }
    }

    @Override
    public void OnBannerClick(int i) {

    }

    @Override
    public void onClick(View v) {
        // Both buttons follow the same login check and differ only in the last popup argument, 100
        // for add-to-cart and 200 for pay.
        switch (v.getId()){
            case R.id.mBTAddCar:
                if (!ServiceLocator.getDataService().isLoggedIn()) {
                    CommonFragmentActivity.start(this.getActivity(), NewLoginFragment.class.getName());
                } else {
                    ShoppingTypePopWnd popWnd = new ShoppingTypePopWnd(getActivity(),ShopingMallDetailFragment.this,productId,productDetail,unitPriceList,100);
                    popWnd.show(rootView);
                }
                break;
            case R.id.mBTPay:
                if (!ServiceLocator.getDataService().isLoggedIn()) {
                    CommonFragmentActivity.start(this.getActivity(), NewLoginFragment.class.getName());
                } else {
                    ShoppingTypePopWnd popWnd = new ShoppingTypePopWnd(getActivity(), ShopingMallDetailFragment.this, productId, productDetail, unitPriceList,200);
                    popWnd.show(rootView);
                }
                break;
            default:

        }
    }

    /**
     * 初始化titleBar
     */
    private void setupTitleBar() {
        // A new TitleBar is built on every call; onFragmentEvent calls this again for any event
        // code.
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("商品详情");
        //设置返回按钮的显示和缺省处理
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.setRightButton("具体描述", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the detail has loaded do nothing; after that the info screen gets
                // the product's title and content.
                if (productDetail != null){
                    Intent intent = CommonFragmentActivity.createIntent(ShopingMallDetailFragment.this.getActivity(), ShoppingMallInfoFragment.class.getName());
                    intent.putExtra(ShoppingMallInfoFragment.EXTRA_KEY, productDetail.title);
                    intent.putExtra(ShoppingMallInfoFragment.EXTRA_CONTENT, productDetail.content);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onFragmentEvent(int eventCode) {
        setupTitleBar();
    }

    /**
     * 相似邮票RecyclerView的适配器
     */
    class SimilarityAdapter extends BaseQuickAdapter<ProductDetailInfo.SimilarityProductData,BaseViewHolder>{

        public SimilarityAdapter(@LayoutRes int layoutResId, @Nullable List<ProductDetailInfo.SimilarityProductData> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ProductDetailInfo.SimilarityProductData item) {
            ImageHelper.loadImage(item.image, (ImageView) helper.getView(R.id.iv_recommendPic), false);
            helper.setText(R.id.tv_recommendName,item.title);
            helper.setText(R.id.tv_recommendPrice,item.unit_price);
        }
    }

    /**
     * 套餐RecyclerView的适配器
     */
    class TaoCanAdapter extends BaseQuickAdapter<ProductDetailInfo.TaoCanProductData,BaseViewHolder>{

        public TaoCanAdapter(@LayoutRes int layoutResId, @Nullable List<ProductDetailInfo.TaoCanProductData> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ProductDetailInfo.TaoCanProductData item) {
            ImageHelper.loadImage(item.image, (ImageView) helper.getView(R.id.iv_recommendPic), false);
            helper.setText(R.id.tv_recommendName,item.title);
            helper.setText(R.id.tv_recommendPrice,item.unit_price);
        }
    }

    /**
     * 返回将要跳转的Intent
     * @param recommendDataList 相似邮票列表
     * @param position 点击的位置
     * @return 跳转到推荐详情的Intent
     */
    private Intent getIntentWithRecommendInfo(ArrayList<ProductDetailInfo.SimilarityProductData> recommendDataList,int position) {
        // position comes from the adapter click, so it indexes the same list the adapter was built
        // from; only product_id is passed on.
        ProductDetailInfo.SimilarityProductData data = recommendDataList.get(position);
        Intent intent = CommonFragmentActivity.createIntent(this.getActivity(), SimilarRecommendDetailFragment.class.getName());
        intent.putExtra(SimilarRecommendDetailFragment.EXTRA_KEY, data.product_id);
        return intent;
    }

    /**
     * Same as getIntentWithRecommendInfo, but for package items; both open
     * SimilarRecommendDetailFragment.
     */
    private Intent getIntentWithlodelRecommendInfo(ArrayList<ProductDetailInfo.TaoCanProductData> recommendDataList,int position) {
        ProductDetailInfo.TaoCanProductData data = recommendDataList.get(position);
        Intent intent = CommonFragmentActivity.createIntent(this.getActivity(), SimilarRecommendDetailFragment.class.getName());
        intent.putExtra(SimilarRecommendDetailFragment.EXTRA_KEY, data.product_id);
        return intent;
    }

    /**
     * 给RecyclerView的每个Item添加左右和底部的间距
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }

}
