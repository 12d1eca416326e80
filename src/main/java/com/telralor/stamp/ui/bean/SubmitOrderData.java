package com.telralor.stamp.ui.bean;

import java.util.List;

/**
 * The product_info_json the old order screen reads: shops and their items.
 */
public class SubmitOrderData {
    /**
     * The shape of the product_info_json string. It is read-only, so only parsing fills it.
     */
    private List<ShopsBean> shops;

    public List<ShopsBean> getShops() {
        return shops;
    }

    /**
     * One shop's items.
     */
    public static class ShopsBean {
        private String seller_uuid;
        private List<ItemsBean> items;

        public String getSeller_uuid() {
            return seller_uuid;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * One product and its quantity.
         */
        public static class ItemsBean {
            private String product_id;
            /**
             * qty is an int here, unlike the text qty of the cart and order beans.
             */
            private int qty;

            public String getProduct_id() {
                return product_id;
            }

            public int getQty() {
                return qty;
            }
        }
    }
}
