/*
 * Shows the detail page of one product, identified by the id in the activity's intent under
 * EXTRA_KEY, and lets the user add it to the cart. createContentView sets up the title bar, binds
 * views and requests the detail. The callback parses the reply into ProductDetailInfo, starts the
 * image banner, builds one row per discount entry and fills in the price, stamp id and title. Both
 * the title bar cart icon and the add button call addToCart, which finishes the activity on
 * success.
 */
package com.telralor.stamp.ui.shopping;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.ui.bean.ProductDetailInfo;
import com.telralor.stamp.util.ImageHelper;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimilarRecommendDetailFragment extends FragmentRoot implements com.youth.banner.listener.OnBannerListener {
    public static String EXTRA_KEY = "SimilarRecommendDetailFragment_Key";

  private View rootView;
  private String productId;
  /**
   * Set only by the detail callback; stays null until a successful reply arrives.
   */
  private ProductDetailInfo product = null;

  private TextView stampIdText;
  private TextView titleText;
  private TextView priceText;
  private TextView originalPriceText;
  private LinearLayout discountContainer;
  /**
   * Kept because discount rows are inflated later in the network callback, after createContentView
   * has returned.
   */
  private LayoutInflater inflater;

  @Override
  protected View createContentView(LayoutInflater paramLayoutInflater,
                                   @Nullable ViewGroup paramViewGroup,
                                   @Nullable Bundle savedInstanceState) {
      this.inflater = paramLayoutInflater;

    rootView = paramLayoutInflater.inflate(R.layout.fragment_similar_recommend_detail, paramViewGroup, false);
    productId = getActivity().getIntent().getStringExtra(EXTRA_KEY);

    setupTitleBar();
    bindViews();
    loadProductDetail();

    return rootView;
  }

  private void setupTitleBar() {
    TitleBar tb = new TitleBar(getActivity());

    tb.setTitle("商品详情");
    tb.showBackButton();
    tb.setRightVisible(true);
    tb.setRightIcon(R.drawable.shopping_car_icon, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        addToCart();
      }
    });
  }

  /**
   * Adds one unit of the product to the cart, sending the session id, the product id and a fixed
   * qty of 1.
   */
  private void addToCart() {
    String url = String.format("%s/shopping/add_shopping", ApiRequest.apiHost);
    ApiRequest apiRequest = new ApiRequest(url, 1);
    apiRequest.addParam("sid", ServiceLocator.getPayService().getStateService().getSid());
    apiRequest.addParam("product_id", productId);
    apiRequest.addParam("qty", "1");

    apiRequest.get(new ApiRequest.ApiCallback() {
      @Override
      public boolean isEnabled() {
        return isViewCreated();
      }

      @Override
      public void onResult(Object data, String strJsonData, JSONObject jsonObject, boolean isSuccess) {
        if (!isSuccess) {
          // The server's message is shown when it has one, otherwise the fallback text is used.
          String message = ApiRequest.getMessage(jsonObject, strJsonData, "未知错误");
          ToastUtil.show(getActivity(), message);
          return;
        }

          // On success the user is told the item was added and the detail screen closes.
          ToastUtil.show(getActivity(), "已添加到购物车");

          getActivity().finish();
      }
    });
  }

  private void loadProductDetail() {
    String url = String.format("%s/product/product_detail", ApiRequest.apiHost);
    ApiRequest apiRequest = new ApiRequest(url, 0);
    apiRequest.addParam("sid", ServiceLocator.getPayService().getStateService().getSid());
    apiRequest.addParam("product_id", productId);

    apiRequest.get(new ApiRequest.ApiCallback() {
      @Override
      public boolean isEnabled() {
        return isViewCreated();
      }

      @Override
      public void onResult(Object data, String strJsonData, JSONObject jsonObject, boolean isSuccess) {
        // Any failure, a missing object or a JSON null leaves the page unfilled, with no message.
        if (!isSuccess || jsonObject == null || jsonObject == JSONObject.NULL)
          return;

          product = new ProductDetailInfo();
          product.parseProductDetailInfo(jsonObject);
          if( product != null){
              //显示BANNER
              JSONArray images = product.images;
              showBanner(images);
          }

          List<String> listTitle = null;
          List<String> listPrice = null;
          ArrayList<ProductDetailInfo.DiscountItemsData> mDiscountItemsDataList = product.mDiscountItemsDataList;
          // Titles and prices are first copied into two parallel lists indexed alike; one row is
          // then inflated per entry.
          if (mDiscountItemsDataList != null && mDiscountItemsDataList.size() > 0) {
              listTitle = new ArrayList<String>();
              listPrice = new ArrayList<String>();
              for (int j = 0; j < mDiscountItemsDataList.size(); j++) {
                  listTitle.add(mDiscountItemsDataList.get(j).title);
                  listPrice.add(mDiscountItemsDataList.get(j).discount_price);
              }
              // Clearing the container first keeps rows from stacking up if the detail is loaded
              // more than once.
              discountContainer.removeAllViews();
              for (int j = 0; j < listPrice.size(); j++) {
                  View view = inflater.inflate(R.layout.add_shop_discount_info, null);
                  TextView tv_sellTitle = (TextView) view.findViewById(R.id.tv_sellTitle);
                  TextView tv_sellPrice = (TextView) view.findViewById(R.id.tv_sellPrice);
                  tv_sellTitle.setText(listTitle.get(j));
                  tv_sellPrice.setText("");
                  discountContainer.addView(view);
              }
          }

          // The price reads as unit price per stamp unit; for example, unit_price "12.5" with
          // stamp_unit "set" gives "¥ 12.5/set".
          priceText.setText("¥ " + product.unit_price + "/" + product.stamp_unit);
          originalPriceText.setText("¥ " + product.original_price);
          originalPriceText.getPaint().setAntiAlias(true);//抗锯齿
          // setFlags replaces the paint's whole flag set, so anti-aliasing is set again here
          // together with the strike-through.
          originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
          stampIdText.setText(product.stamp_id);
          titleText.setText(product.title);
      }
    });
  }

  /**
   * Copies the JSON array of image URLs into a list; an entry that throws JSONException is logged
   * and skipped, and the rest are still shown.
   */
  private void showBanner(JSONArray images) {
      Banner banner = (Banner) rootView.findViewById(R.id.banner);
      List<String> listimages = new ArrayList<String>();
          for (int i = 0; i < images.length(); i++) {
              try {
                  listimages.add((String) images.get(i));
              } catch (JSONException e) {
                  e.printStackTrace();
              }
          }

      //设置图片集合
        banner.setImages(listimages);
        banner.setBannerStyle(2);
      //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        banner.setIndicatorGravity(7);
        banner.setBannerAnimation(com.youth.banner.Transformer.DepthPage);
        // Slides advance every 3000 ms while auto-play is on, and start() must come after all the
        // settings to apply them.
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
      //设置轮播监听器
        banner.setOnBannerListener(SimilarRecommendDetailFragment.this);
        banner.start();
  }

    /**
     * Adapts the banner library's loader to the app's helper, treating each banner entry as a URL
     * string.
     */
    class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageHelper.displayImage2((String) path, imageView, true);
        }
    }

  private void bindViews() {

    stampIdText = (TextView) rootView.findViewById(R.id.tv_proDetailStampid);
    titleText = (TextView) rootView.findViewById(R.id.tv_proDetailTitle);
    priceText = (TextView) rootView.findViewById(R.id.tv_orginPrice);
    originalPriceText = (TextView) rootView.findViewById(R.id.tv_taoBaoPrice);
    discountContainer=(LinearLayout)rootView.findViewById(R.id.ll_discountView);

    // This button and the title bar cart icon both call addToCart, so the two paths behave the
    // same.
    View addShoppingCar=rootView.findViewById(R.id.tv_addShoppingCar);
    addShoppingCar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addToCart();
        }
    });
 }

  @Override
  public void onFragmentEvent(int paramInt) {

  }

    @Override
    public void OnBannerClick(int position) {

    }
}
