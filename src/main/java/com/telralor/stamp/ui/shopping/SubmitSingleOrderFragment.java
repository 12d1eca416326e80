/*
 * Checkout screen for buying one product. The caller sets a ProductDetailInfo and a buy count
 * before the view is built. createContentView binds the views and restores the last receiver from
 * CacheUtil. It then asks calc_order to price the purchase and fills in the store, product, total
 * and discount rows from the reply. buildShopsJson builds the request payload from productDetail
 * and buyNumber, and both calc_order and create_order use it. The user can pick a different
 * receiver through an activity result, which is also written back to the cache. Submitting posts
 * create_order with the receiver shown on screen, and on success opens PayForOrderFragment with
 * the parsed order.
 */
package com.telralor.stamp.ui.shopping;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.jiyou.chongnengbase.ext_basic.NamePairsList;
import com.telralor.stamp.CacheUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentNavigator;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.ConfirmOrderExInfo;
import com.telralor.stamp.ui.bean.PlaceOrderSucess;
import com.telralor.stamp.ui.bean.ProductDetailInfo;
import com.telralor.stamp.util.ImageHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SubmitSingleOrderFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Request code for the address picker launched from the address row; onActivityResult only
     * acts on this code.
     */
    public static final int REQUEST_ADDRESS_CODE = 10;

    private View rootView;
    private LayoutInflater inflater;
    /**
     * Must be set before createContentView, since loadCalcOrder calls buildShopsJson, which reads
     * seller_uuid, is_presell and mUnitPriceDataList from it right away.
     */
    private ProductDetailInfo productDetail;
    /**
     * Sent as the item qty and shown as "× n"; it stays 0 if setBuyNumber was never called.
     */
    private int buyNumber;
    private LinearLayout discountContainer;
    private TextView recNameText;
    private TextView recPhoneText;
    private TextView recAddressText;
    private String receiveName;
    private String receivePhone;
    private String receiveAddress;
    /**
     * Not shown in any view; it is read from the cache in initViews and only sent as the tag
     * parameter on submit.
     */
    private String receiveTag;
    private TextView storeNameText;
    private ImageView photoImage;
    private TextView productTitleText;
    private TextView priceText;
    private TextView originalPriceText;
    private TextView sellerPhoneText;
    private TextView totalPriceText;
    /**
     * Collects the order entries returned by calc_order; loadCalcOrder clears it first, so
     * repeated calls do not stack up old entries.
     */
    private ArrayList<ConfirmOrderExInfo.ItemsBean> orderItems = new ArrayList<>();
    private int quantity;


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_submit_single_order, container, false);
        // initViews has to run before loadCalcOrder, because the response handler writes into the
        // TextView fields that initViews looks up.
        initToolbar();
        initViews();
        loadCalcOrder();
        return rootView;
    }

    /**
     * Prices the order: the shops array text goes under the key "shops", and that pair is
     * serialized and sent as product_buy_json.
     */
    private void loadCalcOrder() {
        orderItems.clear();
        String url = String.format("%s/order/calc_order", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 1);

        String shopsJson = buildShopsJson();

        NamePairsList namePairsList = new NamePairsList();
        namePairsList.put("shops", shopsJson);

        apiRequest.addParam("product_buy_json", JsonUtil.toJson(namePairsList));

        apiRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String responseString, JSONObject jsonData, boolean success) {
                if(success) {
                    Gson gson = new Gson();
                    // The whole response body is parsed into ConfirmOrderExInfo, not the jsonData
                    // object.
                    final ConfirmOrderExInfo confirmOrderExInfo = gson.fromJson(responseString, ConfirmOrderExInfo.class);

                    if (confirmOrderExInfo != null) {
                        List<ConfirmOrderExInfo.ItemsBean> items = confirmOrderExInfo.getItems();

                        // A reply without items ends here and leaves the placeholder views as they
                        // are.
                        if (items == null) {
                            return;
                        }

                        if (items != null && items.size() > 0) {
                            for (int index = 0; index < items.size(); index++) {
                                ConfirmOrderExInfo.ItemsBean itemsBean = items.get(index);
                                orderItems.add(itemsBean);

                                // Called after each add with the list so far, so with three items
                                // the views are redrawn three times; the last call reflects every
                                // item.
                                showOrderInfo(orderItems);
                            }
                        }

                    }
                } else {
                    String error = ApiRequest.getMessage(jsonData, responseString, "wrong");
                    ToastUtil.showToast(getActivity(), error);
                }
            }

            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }
        });
    }

    /**
     * All entries write into one shared set of views, so the store, phone, total and product shown
     * come from the last entry that has them. The discount rows come from the last entry with
     * non-empty discount data: if entry one has discounts and entry two has none, the `continue`
     * skips clearing, and entry one's rows stay visible.
     */
    private void showOrderInfo(ArrayList<ConfirmOrderExInfo.ItemsBean> orderItems) {
        if (orderItems == null || orderItems.size() <= 0) {
            return;
        }

        for (int index = 0; index < orderItems.size(); index++) {
            ConfirmOrderExInfo.ItemsBean itemsBean = orderItems.get(index);
            ConfirmOrderExInfo.ItemsBean.OrderDataBean order_data = itemsBean.getOrder_data();
            storeNameText.setText(order_data.getSeller_shop_name());
            sellerPhoneText.setText(order_data.getSeller_shop_phone());
            // The amount is shown as returned, with the "¥ " prefix added here.
            totalPriceText.setText("¥ " + order_data.getAmount());

            List<ConfirmOrderExInfo.ItemsBean.OrderItemsBean> order_items = itemsBean.getOrder_items();
            if (order_items != null && order_items.size() > 0) {
                for (int orderItemIndex = 0; orderItemIndex < order_items.size(); orderItemIndex++) {
                    ConfirmOrderExInfo.ItemsBean.OrderItemsBean orderItemsBean = order_items.get(orderItemIndex);
                    productTitleText.setText(orderItemsBean.getTitle());

                    priceText.setText(orderItemsBean.getPrice());
                    ImageHelper.displayImage2(orderItemsBean.getImage(), photoImage, false);

                    originalPriceText.getPaint().setAntiAlias(true);
                    // setFlags replaces the paint's whole flag set with anti-alias plus
                    // strike-through, so the original price is drawn crossed out.
                    originalPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG |Paint.STRIKE_THRU_TEXT_FLAG );
                    originalPriceText.setText("¥" + orderItemsBean.getOriginal_price());
                }
            }

            List<ConfirmOrderExInfo.ItemsBean.OrderDiscountDataBean> order_discount_data = itemsBean.getOrder_discount_data();
            if (order_discount_data == null || order_discount_data.size() <= 0) {
                continue;
            }

            // Parallel lists: index i in both comes from the same discount entry, and each pair
            // becomes one row below.
            List<String> titleList = new ArrayList<>();
            List<String> priceList = new ArrayList<>();

            for (int orderDIscountDataBeanIndex = 0; orderDIscountDataBeanIndex < order_discount_data.size(); orderDIscountDataBeanIndex++) {
                ConfirmOrderExInfo.ItemsBean.OrderDiscountDataBean orderDiscountDataBean = order_discount_data.get(orderDIscountDataBeanIndex);
                titleList.add(orderDiscountDataBean.getTitle());
                priceList.add(orderDiscountDataBean.getPrice());

            }

            // Cleared only for an entry that has discounts, so each such entry replaces the rows
            // left by an earlier one.
            discountContainer.removeAllViews();

            for (int priceListIndex = 0; priceListIndex < priceList.size(); priceListIndex++) {
                View convertView = inflater.inflate(R.layout.add_shop_discount_info, null);

                TextView titleText = (TextView) convertView.findViewById(R.id.tv_sellTitle);
                TextView discountPriceText = (TextView) convertView.findViewById(R.id.tv_sellPrice);

                titleText.setText(titleList.get(priceListIndex));
                discountPriceText.setText(priceList.get(priceListIndex));
                discountContainer.addView(convertView);

            }

        }
    }

    /**
     * Builds the title bar from the host activity, with a back button and the right button hidden.
     */
    private void initToolbar() {
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("提交订单");
        title.showBackButton();
        title.setRightVisible(false);
        title.setRightButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Sets the listeners, caches the views that showOrderInfo and onClick write to or read from,
     * and restores the saved receiver from CacheUtil. The address row opens
     * MyReceiverAddressFragment inside CommonFragmentActivity for a result.
     */
    private void initViews() {

        View llAdress = rootView.findViewById(R.id.ll_adress);

        llAdress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = CommonFragmentActivity.createIntent(getActivity(), MyReceiverAddressFragment.class.getName());
                startActivityForResult(newIntent, REQUEST_ADDRESS_CODE);
            }
        });

        TextView mTvSubmitOrder = (TextView) rootView.findViewById(R.id.mTvSubmitOrder);
        mTvSubmitOrder.setOnClickListener(this);

        TextView numberText = (TextView) rootView.findViewById(R.id.tv_edit_buy_number);
        // buyNumber is read only here, so the "× n" text changes only when initViews runs again.
        numberText.setText("× " + buyNumber);

        storeNameText = (TextView) rootView.findViewById(R.id.tv_store_name);
        photoImage = (ImageView) rootView.findViewById(R.id.iv_photo);
        productTitleText = (TextView) rootView.findViewById(R.id.tv_name);
        priceText = (TextView) rootView.findViewById(R.id.tv_price_value);
        originalPriceText = (TextView) rootView.findViewById(R.id.tv_taobaoPrice);

        sellerPhoneText = (TextView) rootView.findViewById(R.id.tv_phone);
        totalPriceText = (TextView) rootView.findViewById(R.id.tv_all_price);
        discountContainer = (LinearLayout) rootView.findViewById(R.id.ll_discountView);

        recNameText = (TextView) rootView.findViewById(R.id.mTvConfirmOrderRecName);
        recPhoneText = (TextView) rootView.findViewById(R.id.mTvConfirmOrderRecPhone);
        recAddressText = (TextView) rootView.findViewById(R.id.mTvConfirmOrderRecAddress);

        // These cache keys must stay identical to the ones in fillReceiveInfo; otherwise a chosen
        // receiver would not come back the next time the screen opens.
        receiveName = CacheUtil.getString("receiveName_ads");
        receivePhone = CacheUtil.getString("phone_ads");
        receiveAddress = CacheUtil.getString("adress_ads");
        receiveTag = CacheUtil.getString("adress_tag");
        recNameText.setText(receiveName);
        recPhoneText.setText(receivePhone);
        recAddressText.setText(receiveAddress);
    }

    @Override
    public void onFragmentEvent(int eventId) {
        initToolbar();
        initViews();
    }

    /**
     * Only the submit view is handled; the receiver values come from the text views, so they match
     * what is currently shown (cached or just picked).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTvSubmitOrder:

                String receive_name = recNameText.getText().toString();
                String receive_phone = recPhoneText.getText().toString();
                String receive_address = recAddressText.getText().toString();

                submitOrder(receive_name, receive_phone, receive_address);
                break;
        }
    }

    /**
     * Uses the same buildShopsJson payload as calc_order, so the order placed matches the one
     * priced, and adds the receiver fields and the cached tag.
     */
    private void submitOrder(String receive_name, String receive_phone, String receive_address) {
        String url = String.format("%s/order/create_order", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 1);

        String shopsJson = buildShopsJson();

        // product_buy_json
        NamePairsList namePairsList = new NamePairsList();
        namePairsList.put("shops", shopsJson);
        apiRequest.addParam("product_buy_json", JsonUtil.toJson(namePairsList));

        apiRequest.addParam("receive_user", receive_name);
        apiRequest.addParam("phone", receive_phone);
        apiRequest.addParam("address", receive_address);
        apiRequest.addParam("tag", receiveTag);

        apiRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String responseString, JSONObject jsonData, boolean success) {
                if (success) {
                    Gson gson = new Gson();
                    PlaceOrderSucess placeOrderSucess = gson.fromJson(responseString, PlaceOrderSucess.class);
                    // A success reply is parsed into PlaceOrderSucess and handed to the payment
                    // fragment; if Gson returns null, nothing is opened.
                    if (placeOrderSucess != null) {
                        PayForOrderFragment payForOrderFragment = new PayForOrderFragment();
                        payForOrderFragment.setPlaceOrder(placeOrderSucess);
                        FragmentNavigator.addFragment(SubmitSingleOrderFragment.this, payForOrderFragment, 0, false);
                    }
                }
                else {
                    String error = ApiRequest.getMessage(jsonData, responseString, "wrong");
                    ToastUtil.showToast(getActivity(), error);
                }

            }

            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }
        });
    }

    public void setProductDetail(ProductDetailInfo productDetail) {
        this.productDetail = productDetail;
    }

    public void setBuyNumber(int buyNumber) {
        this.buyNumber = buyNumber;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent is ignored even when resultCode is RESULT_OK, since the receiver data can
        // only come from its extras.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_ADDRESS_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The four extras are read by the key constants of MyReceiverAddressFragment,
                    // which must be the keys that screen writes.
                    String address = data.getStringExtra(MyReceiverAddressFragment.addressKey);
                    String phone = data.getStringExtra(MyReceiverAddressFragment.phoneKey);
                    String name = data.getStringExtra(MyReceiverAddressFragment.receiveNameKey);
                    String tag = data.getStringExtra(MyReceiverAddressFragment.tagKey);

                    fillReceiveInfo(address, phone, name, tag);
                }
                break;
        }
    }

    /**
     * Shows the chosen receiver and saves it under the same keys initViews reads, so it is
     * restored on the next visit.
     */
    private void fillReceiveInfo(String address, String phone, String receiverName, String tag) {
        recNameText.setText(receiverName);
        recPhoneText.setText(phone);
        recAddressText.setText(address);

        CacheUtil.putString("receiveName_ads", receiverName, -1L);
        CacheUtil.putString("phone_ads", phone, -1L);
        CacheUtil.putString("adress_ads", address, -1L);
        CacheUtil.putString("adress_tag", tag, -1L);

    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Builds a JSON array from the first unit price entry only: one object with product_id and
     * qty, with qty sent as text (buyNumber 2 gives "2").
     */
    private String buildProductJson() {
        ArrayList<ProductDetailInfo.UnitPriceData> mUnitPriceDataList = productDetail.mUnitPriceDataList;
        StringBuilder stringBuilder = new StringBuilder();

        if (mUnitPriceDataList != null) {
            ProductDetailInfo.UnitPriceData unitPriceData = mUnitPriceDataList.get(0);
            stringBuilder.append("[");

            NamePairsList namePairsList = new NamePairsList();
            namePairsList.put("product_id", unitPriceData.product_id);
            namePairsList.put("qty", "" + buyNumber);

            String itemJson = JsonUtil.toJson(namePairsList);
            stringBuilder.append(itemJson);
        }

        stringBuilder.append("]");

        return stringBuilder.toString();
    }

    /**
     * Builds a one-element shops array: seller_uuid, then allot_state "4" only when is_presell
     * equals 1, then items holding the product JSON text from buildProductJson.
     */
    private String buildShopsJson() {
        String productJson = buildProductJson();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");

        String seller_uuid = productDetail.seller_uuid;
        int is_presell = productDetail.is_presell;
        NamePairsList namePairsList = new NamePairsList();
        namePairsList.put("seller_uuid", seller_uuid);
        if (is_presell == 1) {
            namePairsList.put("allot_state", "4");
        }
        namePairsList.put("items", productJson);
        String shopJson = JsonUtil.toJson(namePairsList);
        stringBuilder.append(shopJson);

        stringBuilder.append("]");

        return stringBuilder.toString();
    }
}
