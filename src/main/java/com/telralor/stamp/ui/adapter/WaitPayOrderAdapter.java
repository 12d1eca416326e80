/*
 * Feeds an ExpandableListView with unpaid orders grouped by seller shop. Each group is an
 * OrderInfo.ItemsBean, and its children are that entry's products. setShopGroups swaps in the list
 * and triggers a refresh, after which the list calls the count, getter and view methods by
 * position. Group rows show the shop name, and rows of both kinds are inflated once and then
 * recycled through a holder kept in the view tag.
 */
package com.telralor.stamp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.stamp.R;
import com.telralor.stamp.ui.bean.OrderInfo;
import com.telralor.stamp.ui.shopping.WaitPayOrderNewFragment;

import java.util.List;

/**
 * 待付款商品列表适配器
 */

public class WaitPayOrderAdapter extends BaseExpandableListAdapter {
    private WaitPayOrderNewFragment waitPayFragment;
    /**
     * Null until setShopGroups is called; every position-based method indexes straight into this
     * list.
     */
    private List<OrderInfo.ItemsBean> shopGroups;
    private Context context;

    public WaitPayOrderAdapter(WaitPayOrderNewFragment waitPayFragment, Context context) {
        this.waitPayFragment = waitPayFragment;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        // A null list and an empty list both yield zero groups, so the list can render before any
        // data arrives.
        if(shopGroups != null && shopGroups.size() > 0 ) {
            return shopGroups.size(); //parents的数量
        }else {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose products list is null or empty counts as having no children.
        if(shopGroups.get(groupPosition).getProducts() != null
                && shopGroups.get(groupPosition).getProducts().size() > 0) {
            return shopGroups.get(groupPosition).getProducts().size();
        }else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return shopGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return shopGroups.get(groupPosition).getProducts().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: the ids shift whenever
        // the list is replaced.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ShopViewHolder holder = null;

        // A new row inflates its layout and caches the lookups once; a recycled row reuses the
        // holder stored in its tag, so a group row's tag must always be a ShopViewHolder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_wait_pay_shops, null);
            holder = new ShopViewHolder();
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.storeNameView = (TextView) convertView.findViewById(R.id.tv_store_name);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll);
            //回收
            convertView.setTag(holder);

        }else {
            holder = (ShopViewHolder) convertView.getTag();
        }

        //绑定数据
        String seller_shop_name = shopGroups.get(groupPosition).getSeller_shop_name();
        // Binding runs on every call, recycled rows included, so a reused row never keeps a
        // previous shop's name.
        holder.storeNameView.setText(seller_shop_name);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows follow the same inflate-or-reuse pattern as group rows, with their own holder
        // type kept in the tag.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_wait_pay_product, null);
            ProductViewHolder holder = new ProductViewHolder();
            convertView.setTag(holder);
        }else {
            ProductViewHolder holder = (ProductViewHolder) convertView.getTag();

        }

        //绑定数据
        String product_id = shopGroups.get(groupPosition).getProducts().get(childPosition).getProduct_id();

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable, so the list does not deliver child clicks to a
        // child-click listener.
        return false;
    }

    public void setShopGroups(List<OrderInfo.ItemsBean> shopGroups) {
        // Keeps the caller's list reference, then notifyDataSetChanged makes the list re-query the
        // counts and rebuild its rows.
        this.shopGroups = shopGroups;
        notifyDataSetChanged();
    }

    /**
     * 商家的viewholder
     */
    static class ShopViewHolder {
        ImageView selectIcon;
        TextView storeNameView;
        LinearLayout container;
    }

    static class ProductViewHolder {

    }

}
