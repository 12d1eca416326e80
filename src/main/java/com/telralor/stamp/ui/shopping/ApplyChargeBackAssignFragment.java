/*
 * Lets a buyer request a refund for chosen items of one order, each with a chosen quantity. The
 * host passes the order id and product list through setOrderId and setProducts before the view is
 * built. initViews binds that list to the adapter, whose rows toggle each product's isSelect flag
 * and record stepper values in selectedQty. On submit, onClick checks the receive choice, the
 * reason and that at least one row is ticked. submitRefund then sends the request with the product
 * array from buildProductJson, and a successful reply closes the host activity.
 */
package com.telralor.stamp.ui.shopping;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.jiyou.chongnengbase.ext_basic.NamePairsList;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.OrderInfoDetail;
import com.telralor.stamp.ui.component.ListDividerDecoration;
import com.telralor.stamp.ui.component.SuperAutoComplete;
import com.telralor.stamp.ui.component.WrapContentLinearLayoutManager;
import com.telralor.stamp.util.ImageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApplyChargeBackAssignFragment extends FragmentRoot implements View.OnClickListener {

    private RecyclerView productRecyclerView;
    private ApplyChargeBackAssignProductAdapter productAdapter;
    /**
     * Picker holding one of yesNoOptions; its text is read at submit time and mapped to
     * is_receive.
     */
    private SuperAutoComplete isReceiveSelector;
    private EditText reasonInput;
    private View rootView;
    private String orderId;
    /**
     * Shared with the adapter: rows flip isSelect on these same objects, and onClick reads those
     * flags back from this list.
     */
    private List<OrderInfoDetail.DetailBean.ProductsBean> products;
    /**
     * Exact strings compared in submitRefund: "是" sends is_receive 1 and "否" sends 0.
     */
    private String[] yesNoOptions = {"是", "否"};
    /**
     * The stepper value of each product whose stepper was touched. A product with no entry sends
     * its full ordered qty.
     */
    private Map<OrderInfoDetail.DetailBean.ProductsBean, Integer> selectedQty = new HashMap<>();


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_apply_charge_back_assign, container, false);
        initHeader();
        // initViews reads products, so setProducts must have been called before the view is
        // created.
        initViews();
        return rootView;
    }

    private void initViews() {
        isReceiveSelector = (SuperAutoComplete) rootView.findViewById(R.id.ed_selectIsReceive);
        // With focus off and the key listener removed, the field can't be typed into; its text
        // comes from picking one of yesNoOptions.
        isReceiveSelector.setFocusable(false);
        isReceiveSelector.removeKeyListener();
        isReceiveSelector.setShowAllListAlways(true);
        isReceiveSelector.setItemArrays(yesNoOptions, null);

        TextView submitTv = (TextView) rootView.findViewById(R.id.tv_submitApplyBack);
        submitTv.setOnClickListener(this);

        reasonInput = (EditText) rootView.findViewById(R.id.et_inputReason);
        productRecyclerView = (RecyclerView) rootView.findViewById(R.id.elv_applyList);
        // The adapter gets the products list as it stands now; a list passed to setProducts after
        // this point doesn't reach the rows shown.
        productAdapter = new ApplyChargeBackAssignProductAdapter(R.layout.list_item_apply_back_assin, products);

        productRecyclerView.setAdapter(productAdapter);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        productRecyclerView.setLayoutManager(layoutManager);
        ListDividerDecoration decoration = new ListDividerDecoration();
        productRecyclerView.addItemDecoration(decoration);
    }


    @Override
    public void onFragmentEvent(int type) {
        // Rebuilds the title bar for any event type.
        initHeader();
    }

    private void initHeader() {
        // A fresh TitleBar is built over the activity on each call, with the refund title, a back
        // button and the right-hand item hidden.
        TitleBar header = new TitleBar(getActivity());
        header.setTitle("申请退单");
        header.showBackButton();
        header.setRightVisible(false);
    }


    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }


    public void setProducts(List<OrderInfoDetail.DetailBean.ProductsBean> productsList) {
        this.products = productsList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submitApplyBack:
                List<OrderInfoDetail.DetailBean.ProductsBean> selectProducts = new ArrayList<>();
                String isReceive = isReceiveSelector.getText().toString();
                String explainStr = reasonInput.getText().toString();

                // The placeholder "请选择" or empty text counts as no choice. The checks run in order
                // and stop at the first failure, each with its own toast.
                if (isReceive.equals("请选择") || isReceive.equals("")) {
                    ToastUtil.showToast(getActivity(), "请选择是否收件");
                    break;
                }
                if (explainStr.isEmpty()) {
                    ToastUtil.showToast(getActivity(), "请输入退单理由");
                    break;
                }
                // Collects the ticked rows; a product's stepper value in selectedQty is sent only
                // if the product is also ticked here.
                for (int i = 0; i < products.size(); i++) {
                    OrderInfoDetail.DetailBean.ProductsBean productsBean = products.get(i);
                    if (productsBean.getIsSelect()) {
                        selectProducts.add(productsBean);
                    }
                }
                if (selectProducts == null || selectProducts.size() <= 0) {
                    ToastUtil.showToast(getActivity(), "请选择要退款的商品");
                    break;
                }
                //提交申请退单
                submitRefund(selectProducts, isReceive, explainStr);
                break;
        }
    }

    private void submitRefund(List<OrderInfoDetail.DetailBean.ProductsBean> selectProducts, String isReceiveStr, String explainStr) {
        String productJsonStr = buildProductJson(selectProducts);
        String urlString = String.format("%s/order_buyer/apply_refund", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(urlString, 1);
        apiRequest.addParam("order_id", orderId);
        apiRequest.addParam("product_json", productJsonStr);
        // Text other than the two options adds no is_receive param at all; onClick has already
        // rejected the placeholder and empty text.
        if (isReceiveStr.equals("是")) {
            apiRequest.addParam("is_receive", "1");
        } else if (isReceiveStr.equals("否")) {
            apiRequest.addParam("is_receive", "0");
        }
        // The same reason text is sent under both explain and cause.
        apiRequest.addParam("explain", explainStr);
        apiRequest.addParam("cause", explainStr);
        apiRequest.get(new ApiRequest.ApiCallback() {

            @Override
            public boolean isEnabled() {
                // Ties the callback to the fragment's view: it reports enabled only while
                // isViewCreated is true.
                return isViewCreated();
            }

            @Override
            public void onResult(Object requestObj, String url, JSONObject json, boolean bSuccess) {
                if (bSuccess) {
                    // The server's message is shown when getMessage finds one, else the given
                    // fallback; success then finishes the host activity, closing this screen.
                    String showMsg = ApiRequest.getMessage(json, url, "退单成功");
                    ToastUtil.showToast(getActivity(), showMsg);
                    getActivity().finish();
                } else {
                    //网络请求失败
                    String showMsg = ApiRequest.getMessage(json, url, "未知错误");
                    ToastUtil.showToast(getActivity(), showMsg);
                }
            }
        });
    }

    private String buildProductJson(List<OrderInfoDetail.DetailBean.ProductsBean> selectProducts) {
        // Builds the JSON array by hand: each product becomes one JsonUtil.toJson object of
        // product_id and qty, with commas only between elements. Example: two ticked products, the
        // first never stepped at qty "3" and the second stepped down to 1, give two objects with
        // qty "3" and qty "1"; an empty list gives "[]".
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < selectProducts.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }

            OrderInfoDetail.DetailBean.ProductsBean product = selectProducts.get(i);
            NamePairsList pairs = new NamePairsList();
            pairs.add("product_id", product.getProduct_id());
            // Each product is sent with the value of its own stepper.
            if (!selectedQty.containsKey(product)) {
                // Both branches send qty as text: getQty's string here, or the stored Integer
                // prefixed with an empty string below.
                pairs.add("qty", product.getQty());
            } else {
                pairs.add("qty", "" + selectedQty.get(product));
            }
            sb.append(JsonUtil.toJson(pairs));
        }
        sb.append("]");
        return sb.toString();
    }


    class ApplyChargeBackAssignProductAdapter extends BaseQuickAdapter<OrderInfoDetail.DetailBean.ProductsBean, BaseViewHolder> {
        public ApplyChargeBackAssignProductAdapter(@LayoutRes int layoutResId, @Nullable List<OrderInfoDetail.DetailBean.ProductsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderInfoDetail.DetailBean.ProductsBean item) {
            ImageHelper.displayImage(item.getImage(), (ImageView) helper.getView(R.id.iv_waitPayPic), false);
            TextView taoBaoPriceTv = (TextView) helper.getView(R.id.tv_waitPayTaoBaoPrice);
            NumberAddSubView addSubView = (NumberAddSubView) helper.getView(R.id.numberAddSubView);
            helper.setText(R.id.tv_waitPayTitle, item.getTitle());
            helper.setText(R.id.tv_waitPayPrice, "¥ " + item.getUnit_price());
            helper.setText(R.id.tv_waitPayTaoBaoPrice, "¥ " + item.getUnit_original_price());
            taoBaoPriceTv.getPaint().setAntiAlias(true);//抗锯齿
            // setFlags replaces all paint flags, so ANTI_ALIAS_FLAG is set again here alongside
            // the strike-through on the original price.
            taoBaoPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            helper.setText(R.id.tv_waitPayNumber, "× " + item.getQty());
            helper.setText(R.id.tv_waitPayDate, "创建订单时间:" + item.getCreatedate());

            // Bounds the stepper to 1 through the ordered qty; an order of "3" allows 1, 2 or 3.
            // getQty must parse as an int or parseInt throws NumberFormatException.
            addSubView.setMaxValue(Integer.parseInt(item.getQty()));
            addSubView.setMinValue(1);

            // A new listener is attached on each bind, so a recycled stepper writes into the entry
            // of the product now bound to it.
            addSubView.setOnNumberChangeListener(new NumberAddSubView.OnNumberChangeListener() {
                @Override
                public void onIncrease(View view, int num) {
                    // Both directions store the stepper's current value for this row's product.
                    selectedQty.put(item, addSubView.getValue());
                }

                @Override
                public void onDecrease(View view, int num) {
                    // Reads getValue from the view instead of using the num argument, same as
                    // onIncrease.
                    selectedQty.put(item, addSubView.getValue());
                }
            });

            // isSelected is captured at bind time. The click handler flips that captured value,
            // which still matches the item because notifyDataSetChanged rebinds every row after
            // each toggle.
            boolean isSelected = item.getIsSelect();
            ImageView imageView = (ImageView) helper.getView(R.id.iv_select);
            if (isSelected) {
                imageView.setImageResource(R.drawable.checkbox_selected);
            } else {
                imageView.setImageResource(R.drawable.checkbox_unselected);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setIsSelect(!isSelected);
                    // Rebinding all rows refreshes each checkbox icon; the flag itself lives on
                    // the item, where onClick reads it.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
