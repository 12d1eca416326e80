/*
 * Backs a shopping-cart RecyclerView in which each row shows one product with a checkbox, cover,
 * title, fixed price and a 1–9 quantity stepper. Selection lives on each product's child-selected
 * flag. Row taps toggle it, the two select-all boxes set it for every product, and
 * syncSelectAllState derives both boxes back from it. Every change to selection or quantity ends
 * in refreshTotal, which writes the sum of the selected products, each priced at 10, into the
 * total TextView. Quantity edits and deletions go through cartProvider, which is only created when
 * a row is bound, so deleteSelected needs at least one bind to have happened first.
 */
package com.telralor.stamp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.stamp.R;
import com.telralor.stamp.ui.bean.CartProvider;
import com.telralor.stamp.ui.bean.ShopCarData;
import com.telralor.stamp.ui.shopping.NumberAddSubView;
import com.telralor.stamp.util.ImageHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference, so toggling, re-counting and removing entries changes the caller's list
     * as well.
     */
    private ArrayList<ShopCarData.ShopProductData> products;
    private TextView totalView;
    private CheckBox selectAllBox;
    private CheckBox bottomSelectAll;

    /**
     * Assigned anew on every bind call and shared by the quantity listeners and deleteSelected.
     */
    private CartProvider cartProvider;

    public CartAdapter(Context context, ArrayList<ShopCarData.ShopProductData> products, TextView tv_total, CheckBox selectAllBox, final CheckBox bottomSelectAll) {
        this.context = context;
        this.products = products;
        this.totalView = tv_total;
        this.selectAllBox = selectAllBox;
        this.bottomSelectAll = bottomSelectAll;

        refreshTotal();
        // Every product starts selected and the top select-all box starts checked; the second
        // refreshTotal reflects that, e.g. two products with numbers 1 and 3 show 40.0.
        selectAllBox.setChecked(true);
        for (int i = 0; i < products.size(); i++) {
            ShopCarData.ShopProductData productData = products.get(i);
            productData.setIsChildSelected(true);
        }
        refreshTotal();

        // Row taps arrive from CartViewHolder with the tapped position: the flag is flipped, only
        // that row is redrawn, then both select-all boxes and the total are re-derived.
        this.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ShopCarData.ShopProductData productData = products.get(position);
                productData.setIsChildSelected(!productData.isChildSelected());

                notifyItemChanged(position);

                syncSelectAllState();
                refreshTotal();
            }
        });

        // A CheckBox has already toggled itself when onClick runs, so its new checked state is the
        // one pushed to every product.
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = getSelectAllBox().isChecked();
                setAllChildSelected(checked);
                refreshTotal();
            }
        });

        // Works like the top box but is driven by the bottom box's state; setAllChildSelected then
        // copies that state onto the top box.
        bottomSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = getBottomSelectAll().isChecked();
                setAllChildSelected(checked);
                refreshTotal();
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_shop_cart, null);
        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CartViewHolder cartViewHolder = (CartViewHolder) holder;
        ShopCarData.ShopProductData productData = products.get(position);
        cartViewHolder.bind(productData);

    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Sets every product's flag to checked and redraws each row, mirroring the state onto the top
     * select-all box only; the bottom box keeps whatever state it has. On a null or empty list it
     * just unchecks the top box.
     */
    public void setAllChildSelected(boolean checked) {

        if (products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                ShopCarData.ShopProductData productData = products.get(i);
                productData.setIsChildSelected(checked);
                selectAllBox.setChecked(checked);
                notifyItemChanged(i);
            }
        } else {
            selectAllBox.setChecked(false);
        }
    }

    /**
     * Removes every selected product from the list and from cartProvider and announces each
     * removal. The position is looked up before iterator.remove, so it indexes the already
     * shortened list: with [A, B, C] and A and C selected, A goes at 0 and then C at 1.
     */
    public void deleteSelected() {
        if (products != null && products.size() > 0) {

            for (Iterator iterator = products.iterator(); iterator.hasNext(); ) {
                ShopCarData.ShopProductData productData = (ShopCarData.ShopProductData) iterator.next();
                if (productData.isChildSelected()) {
                    int position = products.indexOf(productData);
                    cartProvider.deleteData(productData);
                    iterator.remove();

                    notifyItemRemoved(position);
                }
            }
        }
    }

    /**
     * Scans in order and unchecks both select-all boxes at the first unselected product, returning
     * at once; if all products are selected, both boxes end checked. A null or empty list leaves
     * both boxes unchanged.
     */
    public void syncSelectAllState() {
        if (products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                ShopCarData.ShopProductData productData = products.get(i);

                if (!productData.isChildSelected()) {
                    selectAllBox.setChecked(false);
                    bottomSelectAll.setChecked(false);
                    return;
                } else {
                    selectAllBox.setChecked(true);
                    bottomSelectAll.setChecked(true);
                }
            }
        }
    }

    public void refreshTotal() {
        // The double is appended to an empty string, so a total of 30 shows as 30.0.
        totalView.setText(calculateTotal() + "");
    }

    private double calculateTotal() {
        double total = 0;

        if (products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                ShopCarData.ShopProductData productData = products.get(i);
                if (productData.isChildSelected()) {
                    // Each selected product adds a fixed unit price of 10 times its number, read
                    // through its string form; a product with number 3 adds 30.
                    double price = Double.parseDouble("10");
                    total += price * Double.parseDouble("" + productData.getNumber());
                }
            }
        }


        return total;
    }

    /**
     * Caches one row's views and forwards row taps to the adapter's listener with the row's
     * current layout position.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private ImageView coverImage;
        private TextView titleView;
        private TextView priceView;
        private NumberAddSubView numberView;

        CartViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_gov);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_gov);
            titleView = (TextView) itemView.findViewById(R.id.tv_desc_gov);
            priceView = (TextView) itemView.findViewById(R.id.tv_price_gov);
            numberView = (NumberAddSubView) itemView.findViewById(R.id.numberAddSubView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view,getLayoutPosition());
                    }

                }
            });
        }

        /**
         * Fills the row from product and installs quantity listeners that capture this product, so
         * a recycled holder gets its listener replaced on each bind. Both callbacks write the
         * stepper's new value into the product, persist it through cartProvider and refresh the
         * total.
         */
        public void bind(final ShopCarData.ShopProductData product) {
            checkBox.setChecked(product.isChildSelected());
            ImageHelper.displayImage2(product.ex_image, coverImage, true);
            titleView.setText(product.ex_title);
            priceView.setText("￥"+10);
            numberView.setValue(product.getNumber());

            // The stepper is limited to 1..9, and these limits are applied after setValue has run.
            numberView.setMinValue(1);
            numberView.setMaxValue(9);

            cartProvider = new CartProvider(context);
            numberView.setOnNumberChangeListener(new NumberAddSubView.OnNumberChangeListener() {
                @Override
                public void onIncrease(View view, int value) {
                    product.setNumber(value);
                    cartProvider.updataData(product);
                    refreshTotal();
                }

                @Override
                public void onDecrease(View view, int value) {
                    product.setNumber(value);
                    cartProvider.updataData(product);
                    refreshTotal();
                }
            });


        }

    }

    interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Set by the constructor to the toggle handler; rows ignore taps while it is null.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;

    }

    public CheckBox getBottomSelectAll() {
        return bottomSelectAll;
    }

    public void setBottomSelectAll(CheckBox bottomSelectAll) {
        this.bottomSelectAll = bottomSelectAll;
    }

    public CheckBox getSelectAllBox() {
        return selectAllBox;
    }

    public void setSelectAllBox(CheckBox selectAllBox) {
        this.selectAllBox = selectAllBox;
    }
}
