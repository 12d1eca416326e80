/*
 * Shows the shopping cart and switches it between a checkout mode and an edit mode.
 * createContentView builds an empty title bar, binds views, starts loading the cart and tags the
 * edit text with editState. A successful response with items creates a CartAdapter, which is given
 * the total text and both select-all checkboxes; cartAdapter stays null until then. Tapping the
 * edit text flips the mode through its tag: edit mode clears every selection and shows the delete
 * bar, and leaving it selects everything and shows the checkout bar. Delete removes the selected
 * items through the adapter and then updates the empty-cart layout.
 */
package com.telralor.stamp.ui.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.services.ServiceLocator;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.MainActivity;
import com.telralor.stamp.ui.adapter.CartAdapter;
import com.telralor.stamp.ui.bean.CartProvider;
import com.telralor.stamp.ui.bean.ShopCarData;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 购物车类Fragment
 */

public class ShoppingCarFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    private ImageView backImage;// 返回按键
    private TextView editText;// 编辑的TextView
    private RecyclerView recyclerView;// 商品信息列表
    private CheckBox selectAllCheckBox;// 全选的CheckBox
    private TextView totalText;// 总价钱显示的TextView
    private Button checkOutButton;// 结算按钮
    private LinearLayout checkAllLayout;//底部全选LinearLayout
    private LinearLayout deleteLayout;//底部删除LinearLayout
    private CheckBox allCheckBox;//删除LinearLayout中的全选CheckBox
    private Button deleteButton;//删除Button
    private Button collectionButton;//收藏Button
    private CartAdapter cartAdapter;
    private LinearLayout emptyCartLayout;
    private TextView emptyToBuyText;

    /**
     * Tag values on editText: editState means not editing (text "编辑"), doneState means editing
     * (text "完成").
     */
    private static final int editState = 0;
    private static final int doneState = 1;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shopping_car, container, false);
        // Builds a title bar with an empty title and no icons, since the layout has its own back
        // and edit controls.
        initDialog();
        bindViews();
        loadCartData();
        // The tag must be set before any tap, because onClick unboxes it to int.
        editText.setTag(editState);
        editText.setText("编辑");
        return  rootView;
    }

    /**
     * 初始化各控件
     */
    private void bindViews(){
        backImage = (ImageView) rootView.findViewById(R.id.ib_shopcart_back);
        editText = (TextView) rootView.findViewById(R.id.tv_shopcart_edit);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_all);
        totalText = (TextView) rootView.findViewById(R.id.tv_shopcart_total);
        checkOutButton = (Button) rootView.findViewById(R.id.btn_check_out);
        checkAllLayout = (LinearLayout) rootView.findViewById(R.id.ll_check_all);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_delete);
        allCheckBox = (CheckBox) rootView.findViewById(R.id.cb_all);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        collectionButton = (Button) rootView.findViewById(R.id.btn_collection);
        emptyCartLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty_shopcart);
        emptyToBuyText = (TextView) rootView.findViewById(R.id.tv_empty_cart_tobuy);
        backImage.setOnClickListener(ShoppingCarFragment.this);
        checkOutButton.setOnClickListener(ShoppingCarFragment.this);
        editText.setOnClickListener(ShoppingCarFragment.this);
        deleteButton.setOnClickListener(ShoppingCarFragment.this);
        // Made clickable explicitly, since a TextView is not clickable by default.
        emptyToBuyText.setClickable(true);
        emptyToBuyText.setOnClickListener(ShoppingCarFragment.this);
    }

    /**
     * 初始化构造titleBar
     */
    private void initDialog(){
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("");
        titleBar.hideLeftIcon();
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
    }

    @Override
    public void onFragmentEvent(int eventCode) {

    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the bound fields, not by id.
        if ( v == backImage){
            this.getActivity().finish();
        }else if (v == checkOutButton){
            ToastUtil.showToast(getActivity(), "结算");
        }else if (v == editText){
            int isState = (int) editText.getTag();
            if (isState == editState){
                enterEditMode();
            }else {
                exitEditMode();
            }
        }else if (v == deleteButton){
            // Order matters: remove selected items, recompute the total, update the empty layout
            // from the new item count, then resync the select-all checkbox.
            cartAdapter.deleteSelected();
            cartAdapter.refreshTotal();
            updateEmptyState();
            cartAdapter.syncSelectAllState();
        }else if (v == emptyToBuyText){
            Intent intent = new Intent(this.getActivity(), MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 更新空购状态
     */
    private void updateEmptyState(){
        // With items left, the checkout bar stays hidden until exitEditMode shows it; with none,
        // both bottom bars are hidden and edit is made invisible.
        if (cartAdapter != null && cartAdapter.getItemCount() > 0){
            editText.setVisibility(View.VISIBLE);
            emptyCartLayout.setVisibility(View.GONE);
            checkAllLayout.setVisibility(View.GONE);
        }else {
            emptyCartLayout.setVisibility(View.VISIBLE);
            editText.setVisibility(View.INVISIBLE);
            checkAllLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 完成状态
     */
    private void exitEditMode(){
        editText.setText("编辑");
        editText.setTag(editState);
        // Leaving edit mode reselects every item, so the refreshed total covers the whole cart.
        cartAdapter.setAllChildSelected(true);
        deleteLayout.setVisibility(View.GONE);
        checkAllLayout.setVisibility(View.VISIBLE);
        cartAdapter.refreshTotal();
    }

    /**
     * 编辑状态
     */
    private void enterEditMode(){
        editText.setText("完成");
        editText.setTag(doneState);
        // Entering edit mode starts with nothing selected and both select-all boxes cleared, so no
        // item is marked for deletion until the user picks it.
        cartAdapter.setAllChildSelected(false);
        allCheckBox.setChecked(false);
        selectAllCheckBox.setChecked(false);
        deleteLayout.setVisibility(View.VISIBLE);
        checkAllLayout.setVisibility(View.GONE);
        cartAdapter.refreshTotal();
    }

    private void loadCartData() {
        //加载本地缓存数据
        CartProvider cartProvider = CartProvider.getInstance();
        // The value returned by getDataFromLocal is not used; the list shown comes from the server
        // response below.
        cartProvider.getDataFromLocal();
        {
            String requestUrl = String.format("%s/shopping/shopping_list", ApiRequest.apiHost);
            // Second argument is passed to ApiRequest unchanged; its meaning is not visible here.
            ApiRequest request = new ApiRequest(requestUrl, 1);
            request.addParam("sid", ServiceLocator.getPayService().getUserInfo().getSessionId());
            request.get(new ApiRequest.ApiCallback() {
                @Override
                public boolean isEnabled() {
                    return isViewCreated();
                }

                @Override
                public void onResult(Object tag, String optCode, JSONObject data, boolean isSuccess) {
                    // Only isSuccess is checked, and data goes to parseShopInfo unchecked; on
                    // failure the views stay as inflated.
                    if ( isSuccess ) {
                        ShopCarData shopCarData = new ShopCarData();
                        shopCarData.parseShopInfo(data);
                        ArrayList<ShopCarData.ShopProductData> shopProductDataArrayList = shopCarData.mShopProductDataLists;
                        if (shopProductDataArrayList!=null&&shopProductDataArrayList.size()>0){
                            editText.setVisibility(View.VISIBLE);
                            emptyCartLayout.setVisibility(View.GONE);
                            // A new adapter is made on each non-empty response, bound to the total
                            // text and both select-all checkboxes.
                            cartAdapter = new CartAdapter(ShoppingCarFragment.this.getActivity(),shopProductDataArrayList, totalText, selectAllCheckBox, allCheckBox);
                            recyclerView.setLayoutManager(new LinearLayoutManager(ShoppingCarFragment.this.getActivity()));
                            recyclerView.setAdapter(cartAdapter);
                        } else {
                            // An empty or missing item list shows the empty-cart layout and hides
                            // edit and both bottom bars, leaving cartAdapter as it was.
                            editText.setVisibility(View.INVISIBLE);
                            emptyCartLayout.setVisibility(View.VISIBLE);
                            checkAllLayout.setVisibility(View.GONE);
                            deleteLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }
}
