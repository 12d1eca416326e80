/*
 * Backs a shopping-cart ExpandableListView: each group is a shop, and each child is one of its
 * products. Selection lives in flags on the beans themselves, the shop flag and each product flag.
 * Every click flips flags and calls notifyDataSetChanged, and the redraw then recomputes the shop
 * checkboxes, the select-all icon and the total price from those flags. Each group draw also
 * rebinds the shared footer views passed in from the fragment. Checkout turns the selected
 * products into per-shop JSON and opens an order fragment. Deleting asks for confirmation and then
 * calls the server. Quantity steps are bounded by stock and a minimum of one, and they notify an
 * optional listener.
 */
package com.telralor.stamp.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.jiyou.chongnengbase.ext_basic.NamePairsList;
import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentNavigator;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.bean.ShoppingCarGroupDataBean;
import com.telralor.stamp.ui.component.CustomDialog;
import com.telralor.stamp.ui.shopping.ShopingCarTypeFragment;
import com.telralor.stamp.ui.shopping.ShoppingCarGroupFragment;
import com.telralor.stamp.util.ImageHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShoppingCarGroupAdapter extends BaseExpandableListAdapter {

    private final Context context;

    /**
     * The footer views below are shared by all groups and are not part of any row; getGroupView
     * rebinds them on every group draw.
     */
    private final LinearLayout selectAllLayout;
    private final ImageView selectAllIcon;

    private final Button checkoutButton;
    private final Button settleButton;

    private final RelativeLayout bottomLayout;
    private final TextView totalPriceText;

    /**
     * Tier price of the product most recently bound by getChildView; each child overwrites it
     * before it is displayed.
     */
    private String unitPrice;// 单价
    /**
     * Rebuilt from zero on each group draw by summing quantity times tier price over every
     * selected product.
     */
    private double totalPrice;
    private OnCheckoutClickListener checkoutListener;

    private List<ShoppingCarGroupDataBean.ItemsBean> shopList;
    /**
     * Recomputed from the product flags on every group draw, and flipped by the select-all click.
     */
    private boolean allSelected = false;

    private ShoppingCarGroupFragment fragment;

    public ShoppingCarGroupAdapter(ShoppingCarGroupFragment fragment, Context context, LinearLayout selectAllLayout, ImageView selectAllIcon, Button checkoutButton, Button settleButton, RelativeLayout bottomLayout, TextView totalPriceText) {
        this.fragment = fragment;
        this.context = context;
        this.selectAllLayout = selectAllLayout;
        this.selectAllIcon = selectAllIcon;
        this.checkoutButton = checkoutButton;
        this.settleButton = settleButton;
        this.bottomLayout = bottomLayout;
        this.totalPriceText = totalPriceText;
    }

    /**
     * The beans are kept by reference and mutated in place by the click handlers. Until this is
     * called, shopList is null and getGroupCount reports 0.
     */
    public void setShopList(List<ShoppingCarGroupDataBean.ItemsBean> shopList) {
        this.shopList = shopList;
        notifyDataSetChanged();
    }

    /**
     * Wraps the per-shop JSON under the key "shops" and passes the result to a new
     * ShopingCarTypeFragment, which is then added on top of the host fragment.
     */
    private void openOrderFragment(List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean> products, List<ShoppingCarGroupDataBean.ItemsBean> shops) {
        String shopsJson = buildShopsJson(shops, products);

        NamePairsList namePairs = new NamePairsList();
        namePairs.add("shops", shopsJson);
        String params = JsonUtil.toJson(namePairs);

        ShopingCarTypeFragment fragment = new ShopingCarTypeFragment();
        fragment.setProductBuyJson(params);
        FragmentNavigator.addFragment(this.fragment, fragment, 0, false);
    }

    /**
     * Joins the products by hand with commas between entries; each one carries only product_id and
     * qty. Two products give "[{...},{...}]", and an empty list gives "[]".
     */
    private String buildProductsJson(List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean> pList) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < pList.size(); ++i) {
            if (i > 0) {
                sb.append(",");
            }

            ShoppingCarGroupDataBean.ItemsBean.ProductsBean item = pList.get(i);
            NamePairsList namePairs = new NamePairsList();
            namePairs.add("product_id", item.getProduct_id());
            namePairs.add("qty", item.getQty());
            String params = JsonUtil.toJson(namePairs);
            sb.append(params);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Every shop entry gets the "items" string built from its own products in the list; shops
     * with none of them are left out.
     */
    private String buildShopsJson(List<ShoppingCarGroupDataBean.ItemsBean> sList, List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean> pList) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        for (int i = 0; i < sList.size(); ++i) {
            ShoppingCarGroupDataBean.ItemsBean shopItem = sList.get(i);
            // Copies the list first, because retainAll would otherwise strip unselected products
            // out of the shop bean itself. The products in pList are the same bean objects taken
            // from these lists.
            List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean> own = new ArrayList<>(shopItem.getProducts());
            own.retainAll(pList);
            if (own.isEmpty()) {
                continue;
            }
            // A length above 1 means an entry already follows "[", so commas go only between
            // emitted shops. If shop A has nothing selected and shop B does, B's entry is written
            // without a leading comma.
            if (sb.length() > 1) {
                sb.append(",");
            }
            String subParams = buildProductsJson(own);
            NamePairsList namePairs = new NamePairsList();
            namePairs.add("seller_uuid", shopItem.getSeller_uuid());
            namePairs.add("items", subParams);
            String params = JsonUtil.toJson(namePairs);
            sb.append(params);
        }

        sb.append("]");
        return sb.toString();
    }

    @Override
    public int getGroupCount() {
        // A null or empty list gives 0 groups.
        return shopList != null && shopList.size() > 0 ? shopList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A product list that is null or empty gives 0 children.
        return shopList.get(groupPosition).getProducts() != null && shopList.get(groupPosition).getProducts().size() > 0 ? shopList.get(groupPosition).getProducts().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return shopList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return shopList.get(groupPosition).getProducts().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is consistent with hasStableIds returning false.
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

    /**
     * Caches the group row's views in the row's tag, so recycled rows skip findViewById.
     */
    static class GroupViewHolder {

        ImageView checkIcon;
        TextView shopNameText;
        LinearLayout shopSelectLayout;

    }

    static class ChildViewHolder {

        ImageView deleteIcon;
        ImageView selectIcon;
        ImageView photoImage;
        ImageView subtractIcon;
        ImageView addIcon;

        TextView nameText;
        TextView spareText;
        TextView priceText;
        TextView numberText;

        View lastDivider;
        View divider;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder groupHolder = null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is stored as the tag. Otherwise, the holder stored earlier is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_shopping_car_group, null);
            groupHolder = new GroupViewHolder();

            groupHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            groupHolder.shopNameText = (TextView) convertView.findViewById(R.id.tv_store_name);
            groupHolder.shopSelectLayout = (LinearLayout) convertView.findViewById(R.id.ll);
            // 设置tag
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        final ShoppingCarGroupDataBean.ItemsBean shop = shopList.get(groupPosition);

        String shopId = shop.getShop_id();
        String sName = shop.getShop_name();

        if (sName != null) {
            groupHolder.shopNameText.setText(sName);
        } else {
            groupHolder.shopNameText.setText("");
        }

        // Derives the shop flag from its products. It stays true only while each product is
        // selected, and the first unselected product sets it false and stops the loop. Flags
        // [true, false, true] give false at index 1. With no products, the loop does not run and
        // the flag keeps its old value.
        for (int i = 0; i < shop.getProducts().size(); i++) {
            boolean check = shop.getProducts().get(i).getIsSelect();
            if (check) {
                shop.setIsSelect_shop(true);
            } else {
                shop.setIsSelect_shop(false);
                break;
            }
        }

        final boolean shopSelected = shop.getIsSelect_shop();

        if (shopSelected) {

            groupHolder.checkIcon.setImageResource(R.drawable.checkbox_selected);
        } else {

            groupHolder.checkIcon.setImageResource(R.drawable.checkbox_unselected);
        }

        // shopSelected is the state captured at bind time, so a click sets the shop and every one
        // of its products to the opposite of what the checkbox showed.
        groupHolder.shopSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shop.setIsSelect_shop(!shopSelected);
                List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean> children = shop.getProducts();
                for (int j = 0; j < children.size(); j++) {
                    ShoppingCarGroupDataBean.ItemsBean.ProductsBean childrenRows = children.get(j);
                    childrenRows.setIsSelect(!shopSelected);
                }
                notifyDataSetChanged();
            }
        });

        // 设置全选按钮显示状态
        outer:
        for (int i = 0; i < shopList.size(); i++) {

            List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean> children = shopList.get(i).getProducts();
            for (int j = 0; j < children.size(); j++) {
                ShoppingCarGroupDataBean.ItemsBean.ProductsBean childrenRows = children.get(j);
                boolean selected = childrenRows.getIsSelect();
                if (selected) {
                    allSelected = true;
                } else {
                    allSelected = false;
                    break outer;
                }
            }
        }

        if (allSelected) {
            selectAllIcon.setBackgroundResource(R.drawable.checkbox_selected);
        } else {
            selectAllIcon.setBackgroundResource(R.drawable.checkbox_unselected);
        }

        // Re-registered on each group draw, this listener replaces the previous one on the same
        // footer view. It flips the field, writes that value into every product flag, and redraws
        // so that the flags are read again.
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allSelected = !allSelected;

                if (allSelected) {
                    for (int i = 0; i < shopList.size(); i++) {
                        List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean> children = shopList.get(i).getProducts();
                        for (int j = 0; j < children.size(); j++) {
                            ShoppingCarGroupDataBean.ItemsBean.ProductsBean childrenRows = children.get(j);
                            childrenRows.setIsSelect(true);
                        }
                    }
                } else {
                    for (int i = 0; i < shopList.size(); i++) {
                        List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean> children = shopList.get(i).getProducts();
                        for (int j = 0; j < children.size(); j++) {
                            ShoppingCarGroupDataBean.ItemsBean.ProductsBean childrenRows = children.get(j);
                            childrenRows.setIsSelect(false);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });

        // Starts from 0 and "¥0.00", so the footer shows zero when nothing is selected; the text
        // is rewritten after each selected row is added.
        totalPrice = 0;
        totalPriceText.setText("¥" + "0.00");
        for (int i = 0; i < shopList.size(); i++) {
            List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean> children = shopList.get(i).getProducts();
            for (int j = 0; j < children.size(); j++) {
                ShoppingCarGroupDataBean.ItemsBean.ProductsBean childrenRows = children.get(j);
                boolean selected = childrenRows.getIsSelect();

                if (selected) {

                    String qty = childrenRows.getQty();
                    double qtyVal = Double.parseDouble(qty);
                    List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean.UnitPriceItemsBean> unitPriceList = childrenRows.getUnit_price_items();
                    String tempPrice = null;
                    // Walks the price tiers in list order and stops at the first one whose minimum
                    // quantity is at or below the product's quantity. If none matches, the last
                    // tier's price remains. With tiers (min 10, 8.00) and (min 1, 9.50) and a
                    // quantity of 3, the first tier is skipped, the second matches, and the row
                    // costs 3 * 9.50 = 28.50.
                    for (int k = 0; k < unitPriceList.size(); k++) {

                        ShoppingCarGroupDataBean.ItemsBean.ProductsBean.UnitPriceItemsBean unitPrice = unitPriceList.get(k);

                        tempPrice = unitPrice.getPrice();
                        double qtyItem = Double.parseDouble(unitPrice.getQty());

                        if (qtyVal >= qtyItem) {
                            break;
                        }
                    }
                    double rowPrice = qtyVal * Double.parseDouble(tempPrice);
                    totalPrice = rowPrice + totalPrice;

                    // The pattern "0.00" always prints two decimals, so a total of 28.5 shows as
                    // "¥28.50".
                    DecimalFormat df = new DecimalFormat("0.00");

                    totalPriceText.setText("¥" + df.format(totalPrice));
                }

            }
        }

        // Only the selected products are collected; openOrderFragment pairs each shop with its own.
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean> pList = new ArrayList<ShoppingCarGroupDataBean.ItemsBean.ProductsBean>();
                for (int i = 0; i < shopList.size(); i++) {
                    List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean> children = shopList.get(i).getProducts();
                    for (int j = 0; j < children.size(); j++) {
                        ShoppingCarGroupDataBean.ItemsBean.ProductsBean childrenRows = children.get(j);
                        boolean selected = childrenRows.getIsSelect();
                        if (selected) {
                            pList.add(childrenRows);
                        }
                    }
                }

                // The toast shows when no product is selected, and no order fragment is opened.
                if (pList == null || pList.size() <= 0) {
                    ToastUtil.show(context, "请选择要购买的商品");
                } else {
                    openOrderFragment(pList, shopList);
                }
            }
        });

        // Only forwards the click to the registered checkout listener, and does nothing when none
        // is set.
        settleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkoutListener != null) {
                    checkoutListener.onCheckoutClick();
                }
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder childHolder = null;

        if (convertView == null) {
            // Same recycling scheme as the group rows: the row is inflated and tagged once, then
            // its holder is reused.
            convertView = View.inflate(context, R.layout.item_shopping_car_child, null);
            childHolder = new ChildViewHolder();

            // 初始化控件
            childHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_singleDelete);
            childHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            childHolder.photoImage = (ImageView) convertView.findViewById(R.id.iv_photo);
            childHolder.subtractIcon = (ImageView) convertView.findViewById(R.id.iv_edit_subtract);
            childHolder.addIcon = (ImageView) convertView.findViewById(R.id.iv_edit_add);
            childHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            childHolder.priceText = (TextView) convertView.findViewById(R.id.tv_price_value);
            childHolder.numberText = (TextView) convertView.findViewById(R.id.tv_edit_buy_number);

            childHolder.lastDivider = (View) convertView.findViewById(R.id.view_last);
            childHolder.divider = (View) convertView.findViewById(R.id.view);

            // 设置tag
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        final ShoppingCarGroupDataBean.ItemsBean shop = shopList.get(groupPosition);
        String shopId = shop.getShop_id();
        String sName = shop.getShop_name();
        boolean shopSelected = shop.getIsSelect_shop();

        final ShoppingCarGroupDataBean.ItemsBean.ProductsBean product = shop.getProducts().get(childPosition);
        String imgUrl = product.getImage();

        final String productId = product.getProduct_id();
        String name = product.getTitle();
        String qty = product.getQty();
        String stock = product.getStock();
        // Stock and quantity are parsed as doubles here only to compare them and to match the
        // price tiers.
        double stockVal = Double.parseDouble(stock);
        double qtyVal = Double.parseDouble(qty);
        List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean.UnitPriceItemsBean> priceList = product.getUnit_price_items();

        // Uses the same tier rule as the total, but stores the price in the unitPrice field, which
        // is the value shown below.
        for (int i = 0; i < priceList.size(); i++) {

            ShoppingCarGroupDataBean.ItemsBean.ProductsBean.UnitPriceItemsBean unitPrice = priceList.get(i);

            this.unitPrice = unitPrice.getPrice();
            double qtyItem = Double.parseDouble(unitPrice.getQty());

            if (qtyVal >= qtyItem) {
                break;
            }
        }
        final boolean selected = product.getIsSelect();

        // 设置数据

        ImageHelper.displayImage2(imgUrl, childHolder.photoImage, true);

        if (name != null) {
            childHolder.nameText.setText(name);
        } else {
            childHolder.nameText.setText("");
        }

        // Once the loop ends, unitPrice names the field, not the loop's local variable of the same
        // name.
        if (unitPrice != null) {
            childHolder.priceText.setText(unitPrice);
        } else {
            childHolder.priceText.setText("");
        }

        if (qty != null) {
            // A quantity above stock is clamped and written back into the bean, so later steps
            // start from the stock level. A quantity of 7 with a stock of 5 shows 5 and sets the
            // quantity to "5".
            if (qtyVal > stockVal) {
                childHolder.numberText.setText(stock);
                product.setQty(stock);
            } else {
                childHolder.numberText.setText(qty);
            }

        } else {
            childHolder.numberText.setText("");
        }

        if (selected) {// 商品被选中
            childHolder.selectIcon.setImageResource(R.drawable.checkbox_selected);
        } else {
            childHolder.selectIcon.setImageResource(R.drawable.checkbox_unselected);
        }

        // Flips the product flag from the state captured at bind time. Unselecting also clears the
        // shop flag, and the following group draw recomputes the shop flag from all of its
        // products anyway.
        childHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                product.setIsSelect(!selected);

                boolean pro = false;
                if (selected) {
                    pro = false;
                } else {
                    pro = true;
                }

                if (!pro) {
                    shop.setIsSelect_shop(false);
                }

                notifyDataSetChanged();
            }
        });

        // Passes the bean's getId value, not its product_id. That id is what deleteShopping later
        // sends to the server as "id".
        childHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = product.getId();
                showDeleteDialog(id);
            }
        });

        // Steps the quantity up by one, but only while the new value stays at or below stock. A
        // quantity of 4 with a stock of 5 becomes 5; at 5, the stock toast shows instead. Both
        // values are parsed as Integer, so they must be whole-number strings.
        childHolder.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String qty = product.getQty();
                String stock = product.getStock();

                Integer qtyVal = Integer.valueOf(qty) ;
                Integer stockVal = Integer.valueOf(stock) ;

                Integer tempQtyVal = qtyVal + 1;
                if (tempQtyVal <= stockVal) {
                    List<ShoppingCarGroupDataBean.ItemsBean.ProductsBean.UnitPriceItemsBean> priceList = product.getUnit_price_items();
                    for (int i = 0; i < priceList.size(); i++) {

                        ShoppingCarGroupDataBean.ItemsBean.ProductsBean.UnitPriceItemsBean unitPrice = priceList.get(i);

                        String tempUnitPrice = unitPrice.getPrice();

                        double qtyItem = Double.parseDouble(unitPrice.getQty());
                        if (tempQtyVal >= qtyItem) {

                            break;
                        } else {
                            unitPrice.setPrice(tempUnitPrice);
                        }
                    }

                    // The quantity is stored back as a string. The redraw then recomputes the tier
                    // price and the total, and the listener is told which product_id changed.
                    product.setQty(tempQtyVal + "");
                    notifyDataSetChanged();
                    if (quantityListener != null) {
                        quantityListener.onQuantityChanged(productId);
                    }
                } else {
                    ToastUtil.show(context, "库存不足");
                }
            }
        });

        // One is the minimum, so a quantity of 1 shows a toast instead. The listener fires only on
        // a real change, but the redraw runs in both cases.
        childHolder.subtractIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String qty = product.getQty();
                Integer qtyVal = Integer.valueOf(qty);
                if (qtyVal > 1) {
                    Integer tempQtyVal = qtyVal - 1;
                    product.setQty(tempQtyVal + "");

                    if (quantityListener != null) {
                        quantityListener.onQuantityChanged(productId);
                    }
                } else {
                    ToastUtil.show(context, "商品不能再减少了");
                }

                notifyDataSetChanged();
            }
        });

        // The last child of a shop shows lastDivider instead of divider. Both views are set on
        // every bind, so recycled rows are reset.
        if (childPosition == shopList.get(groupPosition).getProducts().size() - 1) {
            childHolder.divider.setVisibility(View.GONE);
            childHolder.lastDivider.setVisibility(View.VISIBLE);
        } else {
            childHolder.divider.setVisibility(View.VISIBLE);
            childHolder.lastDivider.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false means children get no list item clicks; all interaction goes through
        // each row's own icons.
        return false;
    }

    // 调用接口
    public interface OnCheckoutClickListener {
        public void onCheckoutClick();
    }

    public void setCheckoutListener(OnCheckoutClickListener listener) {
        this.checkoutListener = listener;
    }


    /**
     * Called with the product_id after the add or subtract control changes a quantity.
     */
    public interface OnQuantityChangeListener {
        public void onQuantityChanged(String productId);
    }

    private OnQuantityChangeListener quantityListener;

    public void setQuantityListener(OnQuantityChangeListener listener) {
        this.quantityListener = listener;
    }

    /**
     * Consumes the first back press (repeat count 0), so Back does not close the delete dialog;
     * other keys and repeats pass through. Together with disabling outside touches, this leaves
     * the two buttons as the way to close it.
     */
    DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                return true;
            } else {
                return false; // 默认返回 false
            }
        }
    };

    /**
     * The dialog is shown before its views are looked up and wired. Confirm dismisses it and
     * starts the delete, and cancel only dismisses it.
     */
    private void showDeleteDialog(final String productId) {
        final View view = View.inflate(context, R.layout.dialog_two_btn, null);
        final CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.RoundCornerDialog);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(backKeyListener);

        TextView messageText = (TextView) view.findViewById(R.id.tv_message);
        TextView confirmText = (TextView) view.findViewById(R.id.tv_logout_confirm);
        TextView cancelText = (TextView) view.findViewById(R.id.tv_logout_cancel);

        messageText.setText("确定要删除该商品吗？");

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 进行删除
                deleteShopping(productId);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void deleteShopping(String shoppingId) {

        // The URL is the shared API host followed by the delete path, and the cart entry id is
        // sent as the "id" parameter.
        String url = String.format("%s/shopping/del_shopping", ApiRequest.apiHost);

        ApiRequest apiRequest = new ApiRequest(url, 1);
        apiRequest.addParam("id", shoppingId);
        apiRequest.get(new ApiRequest.ApiCallback() {
            @Override
            public boolean isEnabled() {

                // The callback reports itself disabled once the fragment's view is no longer
                // created.
                boolean stopNetWorkEvent = (fragment.isViewCreated() == false) ;
                if (stopNetWorkEvent) {
                    return false;
                }
                return true;
            }

            @Override
            public void onResult(Object tag, String errcode, JSONObject json_data, boolean success) {


                // On success, the server's message (or "成功" if there is none) is shown and the
                // host activity is finished, rather than the row being removed locally. On
                // failure, only the message is shown, with "未知错误" as the fallback.
                if (success) {
                    String message = ApiRequest.getMessage(json_data, errcode, "成功");
                    ToastUtil.show(context, message);
                    fragment.getActivity().finish();
                } else {
                    String message = ApiRequest.getMessage(json_data, errcode, "未知错误");
                    ToastUtil.show(context, message);
                }
            }
        });
    }
}
