/*
 * Lets a buyer request a refund for a whole order, sending every product in the list with its full
 * ordered qty. setOrderId and setProducts must be called before the view is built. initViews hands
 * the products to a display-only adapter, and buildProductJson later walks the same list.
 * Submitting needs only a non-empty reason; the receive choice is passed along unchecked, and a
 * successful reply closes the host activity.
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

import java.util.List;

import org.json.JSONObject;

public class ApplyChargeBackFragment extends FragmentRoot implements View.OnClickListener {

    private RecyclerView productRecyclerView;
    private ApplyChargeBackProductAdapter productAdapter;
    private SuperAutoComplete isReceiveSelector;
    private EditText reasonInput;
    private View rootView;
    private String orderId;
    private List<OrderInfoDetail.DetailBean.ProductsBean> products;
    /**
     * submitRefund compares the picker text against yesNoOptions[0], so that entry's text decides
     * is_receive.
     */
    private String[] yesNoOptions = {"是", "否"};


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_apply_charge_back, container, false);
        initHeader();
        initViews();
        return rootView;
    }

    private void initViews() {
        isReceiveSelector = (SuperAutoComplete) rootView.findViewById(R.id.ed_selectIsReceive);
        isReceiveSelector.setFocusable(false);
        // With focus off and the key listener removed, the field can't be typed into; its text
        // comes from picking one of yesNoOptions.
        isReceiveSelector.removeKeyListener();
        isReceiveSelector.setShowAllListAlways(true);
        isReceiveSelector.setItemArrays(yesNoOptions, null);

        TextView submitTv = (TextView) rootView.findViewById(R.id.tv_submitApplyBack);
        submitTv.setOnClickListener(this);

        reasonInput = (EditText) rootView.findViewById(R.id.et_inputReason);
        productRecyclerView = (RecyclerView) rootView.findViewById(R.id.elv_applyList);
        // Rows use the list_item_wait_pay_subtype layout and carry no checkbox or stepper; the
        // list is only shown, not edited.
        productAdapter = new ApplyChargeBackProductAdapter(R.layout.list_item_wait_pay_subtype, products);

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


    public void setProducts (List<OrderInfoDetail.DetailBean.ProductsBean> productsList) {
        this.products = productsList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submitApplyBack:
                // The receive choice is passed on; submitRefund sends is_receive "1" only when
                // "是" is selected and "0" otherwise.
                String isReceive = isReceiveSelector.getText().toString();
                String explainStr = reasonInput.getText().toString();
                // The reason is the only check here; the receive choice goes on whatever its text,
                // including the placeholder or empty text.
                if (explainStr.isEmpty()) {
                    ToastUtil.showToast(getActivity(), "请输入退单理由");
                    break;
                }
                //提交申请退单
                submitRefund(isReceive, explainStr);
                break;
        }
    }

    private void submitRefund(String isReceiveStr, String explainStr) {
        // buildProductJson throws if products was never set.
        String productJsonStr = buildProductJson();
        new NamePairsList();
        String urlString = String.format("%s/order_buyer/apply_refund", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(urlString, 1);
        apiRequest.addParam("order_id", orderId);
        apiRequest.addParam("product_json", productJsonStr);
        apiRequest.addParam("is_receive", yesNoOptions[0].equals(isReceiveStr) ? "1" : "0");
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

    private String buildProductJson () {
        // Builds the array by hand from the whole products list, in list order, with commas only
        // between elements. Example: two products with qty "2" and "1" give two JsonUtil.toJson
        // objects carrying those qty strings; an empty list gives "[]".
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < products.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }

            OrderInfoDetail.DetailBean.ProductsBean product = products.get(i);
            NamePairsList pairs = new NamePairsList();
            pairs.add("product_id", product.getProduct_id());
            // qty is always the full ordered quantity; no per-row value can override it here.
            pairs.add("qty", product.getQty());
            sb.append(JsonUtil.toJson(pairs));
        }
        sb.append("]");
        return sb.toString();
    }


    class ApplyChargeBackProductAdapter extends BaseQuickAdapter<OrderInfoDetail.DetailBean.ProductsBean, BaseViewHolder> {
        public ApplyChargeBackProductAdapter(@LayoutRes int layoutResId, @Nullable List<OrderInfoDetail.DetailBean.ProductsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderInfoDetail.DetailBean.ProductsBean item) {
            // Binds each row read-only: image, title, current price, struck-through original
            // price, ordered qty and creation date.
            ImageHelper.displayImage(item.getImage(), (ImageView) helper.getView(R.id.iv_waitPayPic), false);
            TextView taoBaoPriceTv = (TextView) helper.getView(R.id.tv_waitPayTaoBaoPrice);
            helper.setText(R.id.tv_waitPayTitle, item.getTitle());
            helper.setText(R.id.tv_waitPayPrice, "¥ " + item.getUnit_price());
            helper.setText(R.id.tv_waitPayTaoBaoPrice, "¥ " + item.getUnit_original_price());
            taoBaoPriceTv.getPaint().setAntiAlias(true);//抗锯齿
            // setFlags replaces all paint flags, so ANTI_ALIAS_FLAG is set again here alongside
            // the strike-through on the original price.
            taoBaoPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            helper.setText(R.id.tv_waitPayNumber, "× " + item.getQty());
            helper.setText(R.id.tv_waitPayDate, "创建订单时间:" + item.getCreatedate());
        }
    }
}
