/*
 * Read-only holder for a priced order. The top level carries the total to pay and one ItemsBean
 * per shop. Each ItemsBean nests that shop's amount, its product lines and its discount lines. No
 * field has a setter, so all of them are filled directly by the parse, and missing values stay
 * null.
 */
package com.telralor.stamp.ui.bean;

import java.util.List;

/**
 * The priced order from order/calc_order: one item per shop and the total to pay.
 */
public class ConfirmOrderExInfo {
    /**
     * The total is a string, so parse it before comparing or adding.
     */
    private String pay_amount;
    private List<ItemsBean> items;

    public String getPay_amount() {
        return pay_amount;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * One shop's part of the order.
     */
    public static class ItemsBean {
        private OrderDataBean order_data;
        private List<OrderItemsBean> order_items;
        /**
         * Each shop carries its own discount lines. This is null when the reply leaves them out.
         */
        private List<OrderDiscountDataBean> order_discount_data;

        public OrderDataBean getOrder_data() {
            return order_data;
        }

        public List<OrderItemsBean> getOrder_items() {
            return order_items;
        }

        public List<OrderDiscountDataBean> getOrder_discount_data() {
            return order_discount_data;
        }

        /**
         * The shop and its amount.
         */
        public static class OrderDataBean {
            private String seller_shop_name;
            private String seller_shop_phone;
            /**
             * The shop's own amount, kept apart from the top-level pay_amount.
             */
            private String amount;

            public String getSeller_shop_name() {
                return seller_shop_name;
            }

            public String getSeller_shop_phone() {
                return seller_shop_phone;
            }

            public String getAmount() {
                return amount;
            }
        }

        /**
         * One product line.
         */
        public static class OrderItemsBean {
            private String image;
            private String title;
            /**
             * Like every amount in this class, price and original_price are strings, and so is
             * qty.
             */
            private String price;
            private String original_price;
            private String qty;

            public String getImage() {
                return image;
            }

            public String getTitle() {
                return title;
            }

            public String getPrice() {
                return price;
            }

            public String getOriginal_price() {
                return original_price;
            }

            public String getQty() {
                return qty;
            }
        }

        /**
         * One discount line.
         */
        public static class OrderDiscountDataBean {
            private String title;
            private String price;

            public String getTitle() {
                return title;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
