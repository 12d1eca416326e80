/*
 * Holder for one order's detail. A top object wraps a DetailBean holding the receiver, a payment
 * breakdown list and a product list. Only ProductsBean.isSelect has a setter. Every other field is
 * set directly at parse time and read through getters, so absent values stay null or 0.
 */
package com.telralor.stamp.ui.bean;

import java.util.List;

/**
 * One order's detail as parsed from order_buyer/order_detail.
 */
public class OrderInfoDetail {
    private DetailBean detail;

    public DetailBean getDetail() {
        return detail;
    }

    /**
     * The order: receiver, payment breakdown and products.
     */
    public static class DetailBean {
        private String order_id;
        private String receive_user;
        private String receive_phone;
        private String address;
        /**
         * This is null if the reply has no breakdown key, so check it before iterating.
         */
        private List<PaymentDetailBean> payment_detail;
        private List<ProductsBean> products;

        public String getOrder_id() {
            return order_id;
        }

        public String getReceive_user() {
            return receive_user;
        }

        public String getReceive_phone() {
            return receive_phone;
        }

        public String getAddress() {
            return address;
        }

        public List<PaymentDetailBean> getPayment_detail() {
            return payment_detail;
        }

        public List<ProductsBean> getProducts() {
            return products;
        }

        /**
         * One ordered product; isSelect is view state only the app sets.
         */
        public static class ProductsBean {
            private String product_id;
            private String title;
            private String image;
            /**
             * qty is text while refund_qty and await_refund_qty are ints, so comparing them needs
             * a parse of qty first.
             */
            private String qty;
            private String createdate;
            private String unit_price;
            private String unit_original_price;
            private int refund_qty;
            private int await_refund_qty;
            /**
             * setIsSelect changes this object in place, so any view holding the same ProductsBean
             * sees the new state.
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

            public void setIsSelect(boolean isSelect) {
                this.isSelect = isSelect;
            }
        }

        /**
         * One line of the payment breakdown (title and display price).
         */
        public static class PaymentDetailBean {
            private String title;
            /**
             * A string, like every amount in this class.
             */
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
