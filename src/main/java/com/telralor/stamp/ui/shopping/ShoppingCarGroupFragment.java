/*
 * Shows the user's shopping cart as an expandable list grouped by shop, and lets the user pick
 * shops or products and clear the cart. createContentView binds the views, builds the adapter
 * around those views and then requests the cart list. The parsed list is kept in the items field
 * and drawn by showCart. The adapter's checkout callback runs checkSelection, which builds the
 * list to keep, asks for confirmation in confirmClear, and then sends the clear request and
 * redraws the cart from that list.
 */
package com.telralor.stamp.ui.shopping;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.adapter.ShoppingCarGroupAdapter;
import com.telralor.stamp.ui.bean.ShoppingCarGroupDataBean;
import com.telralor.stamp.ui.component.CustomDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShoppingCarGroupFragment extends FragmentRoot implements View.OnClickListener {
    private View rootView;
    private ExpandableListView carListView;
    private RelativeLayout rl_no_content;
    private Context context;
    private ShoppingCarGroupAdapter adapter;
    private LinearLayout selectAllLayout;
    private ImageView selectAllIcon;
    private Button orderButton;
    private RelativeLayout totalPriceLayout;
    private TextView totalPriceText;
    private RelativeLayout listLayout;
    private Button deleteButton;
    private TextView editButton;
    /**
     * Holds the last cart list, either parsed from the server in loadCart or replaced by
     * confirmClear; checkSelection iterates it directly, so it must be loaded before the checkout
     * callback fires.
     */
    private List<ShoppingCarGroupDataBean.ItemsBean> items = null;

    @Override
    protected View createContentView(LayoutInflater paramLayoutInflater,
                                     @Nullable ViewGroup paramViewGroup,
                                     @Nullable Bundle savedInstanceState) {
        rootView = paramLayoutInflater.inflate(R.layout.fragment_shopping_car_group, paramViewGroup, false);
        context = getContext();
        showLoading();
        // Order matters: bindViews fills the view fields that setupAdapter passes to the adapter
        // constructor, and showCart, reached from loadCart, calls methods on that adapter.
        bindViews();
        setupAdapter();
        loadCart();
        return rootView;
    }

    /**
     * Sends the request that empties the cart; the list argument is not added to the request, and
     * on success the server message is shown and the hosting activity is finished.
     */
    private void clearCart(List<ShoppingCarGroupDataBean.ItemsBean> items) {
        String url = String.format("%s/shopping/empty_shopping", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 1);

        apiRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object data, String strJsonData, JSONObject jsonObject, boolean isSuccess) {
                if (!isSuccess) {
                    // The server's message is shown when it has one, otherwise the fallback text
                    // is used.
                    String message = ApiRequest.getMessage(jsonObject, strJsonData, "未知错误");
                    ToastUtil.show(getContext(), message);
                    return;
                }

                String message = ApiRequest.getMessage(jsonObject, strJsonData, "成功");
                ToastUtil.show(getContext(), message);

                // Finishing the activity closes the cart screen right after a successful clear, so
                // the local redraw done by confirmClear is only briefly visible.
                getActivity().finish();
            }
        });

    }

    /**
     * Fetches the cart and parses the raw JSON text with Gson into ShoppingCarGroupDataBean; the
     * shop list is stored in items and drawn by showCart.
     */
    private void loadCart() {
        String url = String.format("%s/shopping/shopping_list", ApiRequest.apiHost);
        ApiRequest apiRequest = new ApiRequest(url, 1);

        apiRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {
                return isViewCreated();
            }

            @Override
            public void onResult(Object data, String strJsonData, JSONObject jsonObject, boolean isSuccess) {
                // A failed request is ignored without a message, leaving whatever the screen
                // already shows.
                if (!isSuccess)
                    return;

                Gson gson = new Gson();
                final ShoppingCarGroupDataBean carGroupDataBean = gson.fromJson(strJsonData, ShoppingCarGroupDataBean.class);
                // Gson returns null for empty input, in which case items and the screen keep their
                // previous state.
                if (carGroupDataBean != null) {
                    items = carGroupDataBean.getItems();
                    showCart(items);
                }

            }
        });
    }

    /**
     * Switches between the list and the "no content" view: a non-empty list is handed to the
     * adapter with every group expanded, while null or an empty list shows the empty view and
     * hides the edit button.
     */
    private void showCart(List<ShoppingCarGroupDataBean.ItemsBean> items) {
        if (items != null && items.size() > 0) {// 有购物车商品
            adapter.setShopList(items);
            // Groups are expanded one by one because ExpandableListView starts with all groups
            // collapsed.
            for (int j = 0; j < adapter.getGroupCount(); j++) {
                carListView.expandGroup(j);//设置数据并默认展开
            }

            //代码实现列表的全部展开, 使子控件可以触碰，取消分组条目的点击
            carListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes group clicks, so a tap on a shop header cannot
                    // collapse it and its product rows stay reachable.
                    return true;
                }
            });

            // Each redraw puts the screen back in normal mode: the edit button reads "编辑", the
            // total price and order button are shown, and the delete button is hidden, matching
            // the first branch of onClick.
            editButton.setVisibility(View.VISIBLE);
            editButton.setText("编辑");
            rl_no_content.setVisibility(View.GONE);
            carListView.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
            totalPriceLayout.setVisibility(View.VISIBLE);
            orderButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.GONE);
            rl_no_content.setVisibility(View.VISIBLE);
            carListView.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 绑定view
     */
    private void bindViews() {

        TextView title = (TextView) rootView.findViewById(R.id.tv_titlebar_left);
        TextView tv_mytitle_center = (TextView) rootView.findViewById(R.id.tv_titlebar_center);

        title.setOnClickListener(this);
        tv_mytitle_center.setOnClickListener(this);

        editButton = (TextView) rootView.findViewById(R.id.tv_titlebar_right);
        editButton.setOnClickListener(this);

        carListView = (ExpandableListView) rootView.findViewById(R.id.elv_shopping_car);

        selectAllLayout = (LinearLayout) rootView.findViewById(R.id.ll_select_all);
        selectAllIcon = (ImageView) rootView.findViewById(R.id.iv_select_all);
        orderButton = (Button) rootView.findViewById(R.id.btn_order);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        totalPriceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_total_price);

        rl_no_content = (RelativeLayout) rootView.findViewById(R.id.rl_no_contant);
        listLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        totalPriceText = (TextView) rootView.findViewById(R.id.tv_total_price);
        ImageView iv_no_content = (ImageView) rootView.findViewById(R.id.iv_no_contant);
    }

    /**
     * 配置适配器
     */
    private void setupAdapter() {
        adapter = new ShoppingCarGroupAdapter(this, context, selectAllLayout, selectAllIcon, orderButton, deleteButton,
                totalPriceLayout, totalPriceText);
        carListView.setAdapter(adapter);// 设置适配器

        adapter.setCheckoutListener(new ShoppingCarGroupAdapter.OnCheckoutClickListener() {
            @Override
            public void onCheckoutClick() {
                checkSelection();
            }
        });


        adapter.setQuantityListener(new ShoppingCarGroupAdapter.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(String itemId) {
            }
        });
    }

    /**
     * Splits the cart for a clear: shops whose own flag is selected are left out of itemsBeen, and
     * every other shop is kept. For example, with shop A selected and shop B unselected holding b1
     * selected and b2 not, itemsBeen is [B] and the dialog opens; confirming leaves B with only
     * b2.
     */
    private void checkSelection() {

        List<ShoppingCarGroupDataBean.ItemsBean> itemsBeen = new ArrayList<>();

        // Despite its name, this becomes true when any shop or any product inside an unselected
        // shop is selected; only when nothing at all is selected is the toast shown instead of the
        // dialog.
        boolean allSelect = false;
        for (int i = 0; i < items.size(); i++) {
            List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean> productList = items.get(i).getProducts();

            if (items.get(i).getIsSelect_shop() == true) {
                allSelect = true;
            } else {
                // Unselected shops are kept; their selected products are dropped only when the
                // clear is confirmed, so the result holds what is left after the clear.
                itemsBeen.add(items.get(i));
                for (int j = 0; j < productList.size(); j++) {

                    ShoppingCarGroupDataBean.ItemsBean.ProductsBean productInfo = productList.get(j);
                    if (productInfo.getIsSelect() == true) {
                        allSelect = true;
                    }
                }
            }
        }

        if (allSelect == true)
            confirmClear(itemsBeen);
        else
            ToastUtil.show(getContext(), "请全选所有商品");
    }

    /**
     * 物理返回键是否按下
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            // Both the down and up events of a single back press have repeat count 0 and are
            // consumed, so the back key cannot dismiss the dialog; auto-repeated events from a
            // held key return false and fall through.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (keyEvent.getRepeatCount() == 0) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Shows a two-button confirmation dialog; only the confirm button changes the cart, and cancel
     * simply dismisses it.
     */
    private void confirmClear(final List<ShoppingCarGroupDataBean.ItemsBean> itemsBeen) {
        View contentView = View.inflate(context, R.layout.dialog_two_btn, null);
        final CustomDialog dialog = new CustomDialog(context, 0, 0, contentView, R.style.RoundCornerDialog);
        dialog.show();
        // With outside touches disabled and back presses consumed by keyListener, only the two
        // buttons can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);

        TextView tv_message = (TextView) contentView.findViewById(R.id.tv_message);
        TextView tv_logout_confirm = (TextView) contentView.findViewById(R.id.tv_logout_confirm);
        TextView tv_logout_cancel = (TextView) contentView.findViewById(R.id.tv_logout_cancel);

        tv_message.setText("确定要清空所有商品吗？");

        tv_logout_confirm.setOnClickListener(new View.OnClickListener() {//确定
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Each kept shop gets a new list holding only its unselected products; a shop
                // whose products were all selected stays in the list as a group with no products.
                for (ShoppingCarGroupDataBean.ItemsBean shop : itemsBeen) {
                    List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean> remaining = new ArrayList<>();
                    for (ShoppingCarGroupDataBean.ItemsBean.ProductsBean productInfo : shop.getProducts()) {
                        if (productInfo.getIsSelect() != true) {
                            remaining.add(productInfo);
                        }
                    }
                    shop.setProducts(remaining);
                }
                // The filtered list replaces items before the clear request is sent, and showCart
                // redraws from it at once, without waiting for the server's reply.
                items = itemsBeen;
                clearCart(items);
                showCart(items);
            }
        });

        tv_logout_cancel.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Any event type, which is ignored here, refreshes the title bar setup and reloads the cart
     * from the server.
     */
    @Override
    public void onFragmentEvent(int type) {
        showLoading();
        loadCart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_titlebar_left: //返回
                getActivity().onBackPressed();
                break;
            case R.id.tv_titlebar_right://编辑
                // The edit mode is kept only in the button text: "编辑" switches to delete mode,
                // hiding the price and order button, and any other text switches back.
                String rightString = editButton.getText().toString().trim();
                if (rightString.equals("编辑")) {
                    editButton.setText("完成");
                    totalPriceLayout.setVisibility(View.GONE);
                    orderButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setText("编辑");
                    totalPriceLayout.setVisibility(View.VISIBLE);
                    orderButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the title bar with an empty title, hidden left icon and right item, and no
     * backgrounds; it shows no progress indicator itself.
     */
    private void showLoading() {
        TitleBar tb = new TitleBar(getActivity());

        tb.setTitle("");
        tb.setLeftIconVisible(false);
        tb.setRightVisible(false);
        tb.hideBackgrounds();
    }
}
