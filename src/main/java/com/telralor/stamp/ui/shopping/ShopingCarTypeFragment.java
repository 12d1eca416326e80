/*
 * Order confirmation screen for a cart purchase. The caller hands over productBuyJson through
 * setProductBuyJson before the view is created. createContentView then posts that JSON to
 * calc_order and parses the reply with Gson into ConfirmOrderExInfo. Each shop from the reply goes
 * into items, and CartItemAdapter shows one row per shop, each with a nested GoodsAdapter for that
 * shop's goods. A list header shows the receiver address taken from CacheUtil; tapping it opens
 * the address picker, whose result replaces the header and the cache. Submitting posts the same
 * JSON, the header texts and the address tag to create_order and, on success, opens
 * PayForOrderFragment.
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.CacheUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentNavigator;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.ConfirmOrderExInfo;
import com.telralor.stamp.ui.bean.PlaceOrderSucess;
import com.telralor.stamp.ui.component.ListViewVScrollView;
import com.telralor.stamp.util.ImageHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopingCarTypeFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    /**
     * Kept so the header and every adapter row are inflated with the same inflater.
     */
    private LayoutInflater inflater;

    private TextView tv_total;
    private String productBuyJson;
    private TextView mTvConfirmOrderRecName;
    private TextView mTvConfirmOrderRecPhone;
    private TextView mTvConfirmOrderRecAddress;
    private String receiveName;
    private String phone;
    private String adress;
    private String adresstag;
    /**
     * Shared by the calc_order callback, which fills it, and CartItemAdapter, which reads it by
     * position. It starts empty, never null.
     */
    private List<ConfirmOrderExInfo.ItemsBean> items = new ArrayList<>();
    private CartItemAdapter mAdapter;
    /**
     * Request code for the address picker, matched again in onActivityResult.
     */
    public static final int REQUEST_ADDRESS = 10;
    private List<ConfirmOrderExInfo.ItemsBean.OrderItemsBean> data = null;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_shoping_car_type, container, false);
        // loadCart starts before initViews, so mAdapter and tv_total may still be null when the
        // result is handled; the null checks in the callback and in updateTotal cover that.
        showTitle();

        loadCart();
        initViews();
        return rootView;
    }

    private void loadCart() {
        // Emptied before the request, so the list holds only the shops from this reply.
        items.clear();
        String url = String.format("%s/order/calc_order", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        // productBuyJson must already be set through setProductBuyJson, since this is its first
        // use.
        request.addParam("product_buy_json", productBuyJson);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return ShopingCarTypeFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object userData, String content, JSONObject response, boolean success) {
                if (success) {
                    // The whole body text is parsed, not the JSONObject form of the response.
                    ConfirmOrderExInfo orderExInfo = new Gson().fromJson(content, ConfirmOrderExInfo.class);
                    if (orderExInfo != null) {
                        // This local list hides the field of the same name, which is why the field
                        // is reached through ShopingCarTypeFragment.this.
                        List<ConfirmOrderExInfo.ItemsBean> items = orderExInfo.getItems();
                        if (items != null) {
                            if (items != null && items.size() > 0) {
                                for (int i = 0; i < items.size(); i++) {
                                    ConfirmOrderExInfo.ItemsBean itemsBean = items.get(i);
                                    ShopingCarTypeFragment.this.items.add(itemsBean);
                                    // Runs once for each shop added. With three shops it runs
                                    // three times, and the last call sees all three.
                                    updateTotal(orderExInfo, ShopingCarTypeFragment.this.items);
                                }
                            }
                        }
                    }
                    if (mAdapter != null) {
                        // Redraws the shop rows from the filled list.
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    String msg = ApiRequest.getMessage(response, content, "wrong");
                    ToastUtil.showToast(getActivity(), msg);
                }
            }
        });
    }

    /**
     * Leaves data holding the order items of the last non-null shop; the total is the order-wide
     * pay amount, not a sum over shops.
     */
    private void updateTotal(ConfirmOrderExInfo orderExInfo, List<ConfirmOrderExInfo.ItemsBean> items) {
        for (int i = 0; i < items.size(); i++) {
            ConfirmOrderExInfo.ItemsBean itemsBean = items.get(i);
            if (itemsBean != null) {
                data = itemsBean.getOrder_items();
            }
        }
        if (tv_total != null) {
            // The total is the pay_amount from the reply, shown after a yuan sign.
            tv_total.setText("¥ " + orderExInfo.getPay_amount());
        }
    }

    private void initViews() {
        tv_total = (TextView) rootView.findViewById(R.id.tv_allprice_total);
        ListView mListView = (ListView) rootView.findViewById(R.id.mListView_shopping_car);
        TextView tv_commitOrder = (TextView) rootView.findViewById(R.id.tv_commitOrder);
        tv_commitOrder.setOnClickListener(this);

        // Inflated without a parent; the ListView adopts it as a header.
        View headView = inflater.inflate(R.layout.rv_header_receiver_address, null);
        mTvConfirmOrderRecName = (TextView) headView.findViewById(R.id.mTvConfirmOrderRecName);
        mTvConfirmOrderRecPhone = (TextView) headView.findViewById(R.id.mTvConfirmOrderRecPhone);
        mTvConfirmOrderRecAddress = (TextView) headView.findViewById(R.id.mTvConfirmOrderRecAddress);

        // Restores the address last saved by applyReceiverAddress, so a new confirmation screen
        // starts with it.
        receiveName = CacheUtil.getString("receiveName_ads");
        phone = CacheUtil.getString("phone_ads");
        adress = CacheUtil.getString("adress_ads");
        // The tag has no view. It is kept only in adresstag and sent with the order.
        adresstag = CacheUtil.getString("adress_tag");

        mTvConfirmOrderRecName.setText(receiveName);
        mTvConfirmOrderRecPhone.setText(phone);
        mTvConfirmOrderRecAddress.setText(adress);

        // The header is added before setAdapter, which older Android versions require. The
        // ListView then counts the header as its first row, but the adapter still sees shop
        // positions from 0.
        mListView.addHeaderView(headView);
        // A tap anywhere on the header opens the picker.
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), MyReceiverAddressFragment.class.getName());
                // The chosen address comes back through onActivityResult under REQUEST_ADDRESS.
                startActivityForResult(intent, REQUEST_ADDRESS);
            }
        });

        mAdapter = new CartItemAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_commitOrder:
                // Sends the texts now shown in the header, so a newly picked address is used even
                // though the String fields from initViews are not updated.
                createOrder(mTvConfirmOrderRecName.getText().toString(), mTvConfirmOrderRecPhone.getText().toString(), mTvConfirmOrderRecAddress.getText().toString());
                break;
            default:
                break;
        }
    }

    private void createOrder(String name, String phone, String adress) {
        String url = String.format("%s/order/create_order", ApiRequest.apiHost);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("product_buy_json", productBuyJson);
        request.addParam("is_shopping", "1");
        request.addParam("receive_user", name);
        request.addParam("phone", phone);
        request.addParam("address", adress);
        // Either the cached tag or the one from the last picker result.
        request.addParam("tag", adresstag);
        request.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return ShopingCarTypeFragment.this.isViewCreated();
            }

            @Override
            public void onResult(Object userData, String content, JSONObject response, boolean success) {
                if (success) {
                    // The success body is parsed as the placed order and handed to the payment
                    // screen. A null parse result leaves this screen as it is.
                    PlaceOrderSucess placeOrderSucess = new Gson().fromJson(content, PlaceOrderSucess.class);
                    if (placeOrderSucess != null) {
                        PayForOrderFragment fragment = new PayForOrderFragment();
                        fragment.setPlaceOrder(placeOrderSucess);
                        FragmentNavigator.addFragment(ShopingCarTypeFragment.this, fragment, 0, false);
                    }
                } else {
                    String msg = ApiRequest.getMessage(response, content, "wrong");
                    ToastUtil.showToast(getActivity(), msg);
                }
            }
        });
    }

    /**
     * Shop-level adapter. Each row shows the shop's name, its discounts and a nested list of its
     * goods.
     */
    class CartItemAdapter extends BaseAdapter {

        /**
         * The row being bound by the latest getView call. getView returns it after filling it.
         */
        View currentView;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read directly from items by position, so getItem and getItemId are left as
            // placeholders.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; only a missing row is inflated.
            if (convertView == null) {
                currentView = inflater.inflate(R.layout.list_shoppingcar_item_type, null);
            } else {
                currentView = convertView;
            }
            TextView tv_shopName = (TextView) currentView.findViewById(R.id.tv_soppingcar_homedress);
            LinearLayout ll_discountView = (LinearLayout) currentView.findViewById(R.id.ll_discountView);
            TextView tv_length = (TextView) currentView.findViewById(R.id.tv_shoppingcar_length);
            TextView tv_shoppingcar_price = (TextView) currentView.findViewById(R.id.tv_shoppingcar_price);
            TextView tv_totalpriceS = (TextView) currentView.findViewById(R.id.tv_shoppingcar_totalprice);
            TextView tv_buyways = (TextView) currentView.findViewById(R.id.tv_shoppingcar_buyways);
            ListViewVScrollView listView = (ListViewVScrollView) currentView.findViewById(R.id.listview_ex_shopingcar);
            // A new inner adapter is made on every bind, holding this row's own order items.
            listView.setAdapter(new GoodsAdapter(items.get(position).getOrder_items()));

            // Each shop must carry order_data, because its getters are called without a null
            // check.
            ConfirmOrderExInfo.ItemsBean itemsBean = items.get(position);
            tv_shopName.setText(itemsBean.getOrder_data().getSeller_shop_name());
            tv_shoppingcar_price.setText(itemsBean.getOrder_data().getSeller_shop_phone());

            List<ConfirmOrderExInfo.ItemsBean.OrderDiscountDataBean> order_discount_data = itemsBean.getOrder_discount_data();
            // Rows are reused, so old discount views are removed before new ones are added,
            // including for a shop with no discounts.
            ll_discountView.removeAllViews();
            if (order_discount_data != null && order_discount_data.size() > 0) {
                // Titles and prices are first copied into two parallel lists. One discount view is
                // then inflated per entry in the same order, so two discounts give two views,
                // title i paired with price i.
                List<String> title = new ArrayList<>();
                List<String> price = new ArrayList<>();
                for (int i = 0; i < order_discount_data.size(); i++) {
                    title.add(order_discount_data.get(i).getTitle());
                    price.add(order_discount_data.get(i).getPrice());
                }
                for (int j = 0; j < price.size(); j++) {
                    View view = inflater.inflate(R.layout.add_shop_discount_info, null);
                    TextView discount_title = (TextView) view.findViewById(R.id.tv_sellTitle);
                    TextView discountPrice = (TextView) view.findViewById(R.id.tv_sellPrice);
                    discount_title.setText(title.get(j));
                    discountPrice.setText(price.get(j));
                    ll_discountView.addView(view);
                }

            }

            return currentView;
        }

        /**
         * Goods adapter for one shop. It holds that shop's order_items list, and a null list shows
         * no rows.
         */
        class GoodsAdapter extends BaseAdapter {

            /**
             * The holder and row of the latest bind are kept in fields, and getView fills and
             * returns them.
             */
            ItemViewHolder holder = null;
            View convertView = null;
            List<ConfirmOrderExInfo.ItemsBean.OrderItemsBean> data;

            public GoodsAdapter(List<ConfirmOrderExInfo.ItemsBean.OrderItemsBean> data) {
                this.data = data;
            }

            @Override
            public int getCount() {
                return data == null ? 0 : data.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View itemView, ViewGroup parent) {
                // A new row looks up its child views once and stores them as the tag. A reused row
                // takes its holder back from the tag.
                if (itemView == null) {
                    View parentItemView = CartItemAdapter.this.currentView;
                    convertView = View.inflate(getActivity(), R.layout.list_ex_shoppingcar_new_item, null);

                    holder = new ItemViewHolder();
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb__ex_shoppingcar);
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_ex_shoppingcar_name);
                    holder.taobaoPriceView = (TextView) convertView.findViewById(R.id.tv_ex_shoppingcar_taobaoprice);
                    holder.priceView = (TextView) convertView.findViewById(R.id.tv_ex_shoppingcar_price);
                    holder.reduceView = (TextView) convertView.findViewById(R.id.tv_ex_shopingcar_reduce);
                    holder.addView = (TextView) convertView.findViewById(R.id.tv_ex_shoppingcar_add);
                    holder.numberView = (TextView) convertView.findViewById(R.id.tv_ex_shoppingcar_number);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.img_ex_shoppiingcar);
                    holder.markView = (ImageView) convertView.findViewById(R.id.img_ex_shoppingcar_mark);

                    convertView.setTag(holder);
                } else {
                    this.convertView = itemView;
                    holder = (ItemViewHolder) convertView.getTag();
                }

                // Uses the list given to this adapter, not the outer fragment's data field.
                ConfirmOrderExInfo.ItemsBean.OrderItemsBean orderItemsBean = data.get(position);
                ImageHelper.displayImage2(orderItemsBean.getImage(), holder.imageView, true);
                holder.nameView.setText(orderItemsBean.getTitle());
                holder.priceView.setText("¥ " + orderItemsBean.getPrice());
                holder.taobaoPriceView.setText("¥ " + orderItemsBean.getOriginal_price());
                holder.taobaoPriceView.getPaint().setAntiAlias(true);
                // setFlags replaces all paint flags with strike-through plus anti-alias, so the
                // original price shows struck out.
                holder.taobaoPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // Quantity is shown as a multiplier, e.g. "× 2" for a qty of 2.
                holder.numberView.setText("× " + orderItemsBean.getQty());

                return convertView;
            }

            /**
             * Caches the child views of one goods row so they are looked up only when the row is
             * first inflated.
             */
            class ItemViewHolder {
                CheckBox checkBox;// 是否选中
                ImageView imageView;// iamge
                TextView nameView;// title
                TextView priceView;// price
                TextView taobaoPriceView;
                TextView reduceView;
                TextView addView;
                TextView numberView;
                ImageView markView;
            }
        }
    }

    private void showTitle() {
        // Sets the confirmation title with a back button and no right-side item on the host
        // activity's title bar.
        TitleBar nponeTitle = new TitleBar(this.getActivity());
        nponeTitle.setTitle("确认订单");
        nponeTitle.showBackButton();
        nponeTitle.setRightVisible(false);
    }

    @Override
    public void onFragmentEvent(int eventId) {
        // Every fragment event, whatever its id, puts this screen's title back.
        showTitle();
    }

    //传送订单详情
    public void setProductBuyJson(String str) {
        // Must be set before the view is created, since createContentView sends it at once.
        productBuyJson = str;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null data Intent, as when the picker is left with back, leaves the header unchanged.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_ADDRESS: {
                    if (resultCode == Activity.RESULT_OK) {
                        // The extras are passed in the order address, phone, name, tag, matching
                        // applyReceiverAddress's parameter order.
                        applyReceiverAddress(data.getStringExtra(MyReceiverAddressFragment.addressKey), data.getStringExtra(MyReceiverAddressFragment.phoneKey),
                                data.getStringExtra(MyReceiverAddressFragment.receiveNameKey), data.getStringExtra(MyReceiverAddressFragment.tagKey));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Updates the header and caches the address with -1L passed to CacheUtil, so the next
     * confirmation screen starts with it; the tag also goes into adresstag for this order.
     */
    private void applyReceiverAddress(String adress, String receivePhone, String receiveName, String adressTag) {
        mTvConfirmOrderRecName.setText(receiveName);
        mTvConfirmOrderRecPhone.setText(receivePhone);
        mTvConfirmOrderRecAddress.setText(adress);
        CacheUtil.putString("receiveName_ads", receiveName, -1L);
        CacheUtil.putString("phone_ads", receivePhone, -1L);
        CacheUtil.putString("adress_ads", adress, -1L);
        CacheUtil.putString("adress_tag", adressTag, -1L);
        // Set last, so createOrder sends the picked tag while the header shows the picked text.
        adresstag = adressTag;
    }
}
