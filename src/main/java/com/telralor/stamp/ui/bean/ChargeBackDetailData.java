/*
 * Plain holder for a refund's detail. A top object wraps one DetailBean, which nests the return
 * address and a list of products. Every field is private and has only a getter, so values are
 * written straight into the fields when the reply is parsed. Any field missing from the reply
 * stays null, 0 or false.
 */
package com.telralor.stamp.ui.bean;

import java.util.List;

/**
 * One refund's detail as parsed from order_buyer/refund_detail.
 */
public class ChargeBackDetailData {
    private DetailBean detail;

    public DetailBean getDetail() {
        return detail;
    }

    /**
     * The refund: its state, the money note, the seller's return address and the products.
     */
    public static class DetailBean {
        private String order_id;
        private int state;
        private String refund_money_title;
        /**
         * Money values here are strings, not numbers, so parse them before doing arithmetic.
         */
        private String loss_fee;
        private String loss_fee_cause;
        private ShopAddrInfoBean shop_addr_info;
        /**
         * This is null, not empty, when the reply has no products, so check it before looping.
         */
        private List<ProductsBean> products;

        public String getOrder_id() {
            return order_id;
        }

        public int getState() {
            return state;
        }

        public String getRefund_money_title() {
            return refund_money_title;
        }

        public String getLoss_fee() {
            return loss_fee;
        }

        public String getLoss_fee_cause() {
            return loss_fee_cause;
        }

        public ShopAddrInfoBean getShop_addr_info() {
            return shop_addr_info;
        }

        public List<ProductsBean> getProducts() {
            return products;
        }

        /**
         * The seller's address the goods are sent back to.
         */
        public static class ShopAddrInfoBean {
            private String receive_user;
            private String phone;
            private String address;

            public String getReceive_user() {
                return receive_user;
            }

            public String getPhone() {
                return phone;
            }

            public String getAddress() {
                return address;
            }
        }

        /**
         * One refunded product.
         */
        public static class ProductsBean {
            private String product_id;
            private String title;
            private String image;
            private String qty;
            private String createdate;
            private String unit_price;
            private String unit_original_price;
            /**
             * These two are ints while qty is text, so comparing them with qty needs a parse of
             * qty first. A missing value reads as 0.
             */
            private int refund_qty;
            private int await_refund_qty;
            /**
             * There is no setter here, so this keeps the value from the parse, which is false when
             * the key is absent.
             */
            private boolean isSelect;

            public String getProduct_id() {
                return product_id;
            }

            public String getTitle() {
                return title;
            }

            public String getImage() {
                return image;
            }

            public String getQty() {
                return qty;
            }

            public String getCreatedate() {
                return createdate;
            }

            public String getUnit_price() {
                return unit_price;
            }

            public String getUnit_original_price() {
                return unit_original_price;
            }

            public int getRefund_qty() {
                return refund_qty;
            }

            public int getAwait_refund_qty() {
                return await_refund_qty;
            }

            public boolean getIsSelect() {
                return isSelect;
            }
        }
    }
}
