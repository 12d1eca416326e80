/*
 * Holds order records as plain mutable data. A top-level envelope carries the last_start, status
 * and msg strings and a list of ItemsBean orders, and each order carries its own list of
 * ProductsBean lines. No method computes anything: each getter returns its field as stored and
 * each setter overwrites it, so the object graph is only as complete as the code that filled it
 * in. Unset references read back as null, unset int and float fields as 0, and unset booleans as
 * false. Lists are kept by reference in both directions, so editing the list returned by getItems
 * or getProducts edits the bean's own list.
 */
package com.telralor.stamp.ui.bean;

import java.util.List;

/**
 * All envelope fields are strings and no accessor parses or validates them, so a caller checking
 * status has to compare text. Put the constant first in equals so that a null status yields false
 * instead of a NullPointerException.
 */
public class OrderInfo {

    private String last_start;
    private String status;
    private String msg;
    /**
     * Stays null until setItems is called, because nothing here starts it as an empty list.
     * Callers that iterate it should check for null first.
     */
    private List<ItemsBean> items;

    public String getLast_start() {
        return last_start;
    }

    public void setLast_start(String last_start) {
        this.last_start = last_start;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing orders through the result
     * changes this bean.
     */
    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference, so any later change the caller makes to that list shows
     * up through getItems.
     */
    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One order. Field names are in snake_case and the accessors repeat them, so any code that
     * binds values by field name depends on these exact spellings. This class has the same simple
     * name as ProductData.ItemsBean, so a file that uses both must qualify at least one of them.
     */
    public static class ItemsBean {
        private String order_id;
        private String refund_id;
        /**
         * An int, while last_state is a String, so the two can't be compared directly; going
         * between them needs Integer.parseInt or String.valueOf. Reads 0 when never set.
         */
        private int state;
        private String last_state;
        /**
         * Most money-like values in this class are strings, so any arithmetic needs parsing first,
         * for example new BigDecimal("12.50"). amount and pay_amount are the exceptions and are
         * held as float.
         */
        private String lock_money;
        /**
         * A float holds about seven significant digits. For example, 123456.78f reads back as
         * 123456.78125, because floats in that range are spaced 1/128 apart. Defaults to 0.0f.
         */
        private float amount;
        private String original_price;
        private String postage;
        private String original_postage;
        /**
         * expressno, new_express_time, new_express_msg and express_json are separate strings.
         * Nothing here keeps them consistent or decodes express_json, so whoever reads that text
         * must parse it themselves.
         */
        private String expressno;
        private String new_express_time;

        private String new_express_msg;
        private String express_json;
        private String total_discount_price;
        /**
         * The allot_* values are independent strings, so setting one leaves the others as they
         * were.
         */
        private String allot_state;
        private String allot_uuid;
        private String allot_brokerage;
        private String order_score;
        /**
         * Each seller_* and buyer_* field is set on its own. Changing seller_uuid does not touch
         * the shop name, phone, logo or type, so the caller must replace all of them together to
         * keep them matching.
         */
        private String seller_uuid;

        private String seller_shop_name;

        private String seller_shop_phone;

        private String seller_shop_logo;

        private String seller_shop_type;

        private String buyer_uuid;

        private String buyer_name;

        /**
         * The receiver fields and address are free text with no format checks, and any of them may
         * be null if never set.
         */
        private String receive_user;

        private String receive_phone;

        private String address;

        private String address_tag;

        /**
         * The three deposit_* values are held as text, and no accessor turns them into booleans or
         * numbers.
         */
        private String deposit_complete;

        private String deposit_nostock;

        private String deposit_take;

        /**
         * The *_date_time fields and createdate are unparsed strings, so sorting orders by time
         * means parsing them first. Comparing them as strings orders them correctly only if every
         * value uses one fixed-width format.
         */
        private String pay_date_time;

        private String pay_type;

        /**
         * Stored separately from amount as another float, and nothing here keeps the two related.
         */
        private float pay_amount;

        private String begin_date_time;

        private String deliver_date_time;

        private String receive_date_time;

        private String confirm_date_time;

        private String apply_refund_user;

        private String apply_refund_date_time;

        private String end_date_time;

        /**
         * The ip_* fields are plain strings with no address validation.
         */
        private String ip_create;

        private String ip_pay;

        private String ip_close;

        private String createdate;

        /**
         * app_id, app_os and app_ver are independent strings that are stored as given.
         */
        private String app_id;

        private String app_os;

        private String app_ver;

        /**
         * Null until setProducts is called. getProducts hands back this same reference.
         */
        private List<ProductsBean> products;

        /**
         * Uses a get prefix rather than is, which JavaBeans still accepts for a boolean, so
         * callers must use this exact name. Returns false until setIsSelect_shop is called.
         */
        public boolean getIsSelect_shop() {
            return isSelect_shop;
        }

        public void setIsSelect_shop(boolean select) {
            isSelect_shop = select;
        }

        /**
         * Declared after its accessors, which Java allows. ProductsBean has its own isSelect, and
         * nothing here keeps the two in step, so setting this flag does not mark the order's
         * products.
         */
        private boolean isSelect_shop;

        public String getOrder_id() {
            return order_id;
        }

        /**
         * Spelled with a lowercase r, unlike the other accessors, so call sites must use
         * getrefund_id and setrefund_id exactly.
         */
        public String getrefund_id() {
            return refund_id;
        }

        public void setrefund_id(String refund_id) {
            this.refund_id = refund_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getLast_state() {
            return last_state;
        }

        public void setLast_state(String last_state) {
            this.last_state = last_state;
        }

        public String getLock_money() {
            return lock_money;
        }

        public void setLock_money(String lock_money) {
            this.lock_money = lock_money;
        }

        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public String getOriginal_price() {
            return original_price;
        }

        public void setOriginal_price(String original_price) {
            this.original_price = original_price;
        }

        public String getPostage() {
            return postage;
        }

        public void setPostage(String postage) {
            this.postage = postage;
        }

        public String getOriginal_postage() {
            return original_postage;
        }

        public void setOriginal_postage(String original_postage) {
            this.original_postage = original_postage;
        }

        public String getExpressno() {
            return expressno;
        }

        public void setExpressno(String expressno) {
            this.expressno = expressno;
        }

        public String getNew_express_msg() {
            return new_express_msg;
        }

        public void setNew_express_msg(String new_express_msg) {
            this.new_express_msg = new_express_msg;
        }

        public String getNew_express_time() {
            return new_express_time;
        }

        public void setNew_express_time(String new_express_time) {
            this.new_express_time = new_express_time;
        }

        public String getExpress_json() {
            return express_json;
        }

        public void setExpress_json(String express_json) {
            this.express_json = express_json;
        }

        public String getTotal_discount_price() {
            return total_discount_price;
        }

        public void setTotal_discount_price(String total_discount_price) {
            this.total_discount_price = total_discount_price;
        }

        public String getAllot_state() {
            return allot_state;
        }

        public void setAllot_state(String allot_state) {
            this.allot_state = allot_state;
        }

        public String getAllot_uuid() {
            return allot_uuid;
        }

        public void setAllot_uuid(String allot_uuid) {
            this.allot_uuid = allot_uuid;
        }

        public String getAllot_brokerage() {
            return allot_brokerage;
        }

        public void setAllot_brokerage(String allot_brokerage) {
            this.allot_brokerage = allot_brokerage;
        }

        public String getOrder_score() {
            return order_score;
        }

        public void setOrder_score(String order_score) {
            this.order_score = order_score;
        }

        public String getSeller_uuid() {
            return seller_uuid;
        }

        public void setSeller_uuid(String seller_uuid) {
            this.seller_uuid = seller_uuid;
        }

        public String getSeller_shop_name() {
            return seller_shop_name;
        }

        public void setSeller_shop_name(String seller_shop_name) {
            this.seller_shop_name = seller_shop_name;
        }

        public String getSeller_shop_phone() {
            return seller_shop_phone;
        }

        public void setSeller_shop_phone(String seller_shop_phone) {
            this.seller_shop_phone = seller_shop_phone;
        }

        public String getSeller_shop_logo() {
            return seller_shop_logo;
        }

        public void setSeller_shop_logo(String seller_shop_logo) {
            this.seller_shop_logo = seller_shop_logo;
        }

        public String getSeller_shop_type() {
            return seller_shop_type;
        }

        public void setSeller_shop_type(String seller_shop_type) {
            this.seller_shop_type = seller_shop_type;
        }

        public String getBuyer_uuid() {
            return buyer_uuid;
        }

        public void setBuyer_uuid(String buyer_uuid) {
            this.buyer_uuid = buyer_uuid;
        }

        public String getBuyer_name() {
            return buyer_name;
        }

        public void setBuyer_name(String buyer_name) {
            this.buyer_name = buyer_name;
        }

        public String getReceive_user() {
            return receive_user;
        }

        public void setReceive_user(String receive_user) {
            this.receive_user = receive_user;
        }

        public String getReceive_phone() {
            return receive_phone;
        }

        public void setReceive_phone(String receive_phone) {
            this.receive_phone = receive_phone;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress_tag() {
            return address_tag;
        }

        public void setAddress_tag(String address_tag) {
            this.address_tag = address_tag;
        }

        public String getDeposit_complete() {
            return deposit_complete;
        }

        public void setDeposit_complete(String deposit_complete) {
            this.deposit_complete = deposit_complete;
        }

        public String getDeposit_nostock() {
            return deposit_nostock;
        }

        public void setDeposit_nostock(String deposit_nostock) {
            this.deposit_nostock = deposit_nostock;
        }

        public String getDeposit_take() {
            return deposit_take;
        }

        public void setDeposit_take(String deposit_take) {
            this.deposit_take = deposit_take;
        }

        public String getPay_date_time() {
            return pay_date_time;
        }

        public void setPay_date_time(String pay_date_time) {
            this.pay_date_time = pay_date_time;
        }

        public String getPay_type() {
            return pay_type;
        }

        public void setPay_type(String pay_type) {
            this.pay_type = pay_type;
        }

        public float getPay_amount() {
            return pay_amount;
        }

        public void setPay_amount(float pay_amount) {
            this.pay_amount = pay_amount;
        }

        public String getBegin_date_time() {
            return begin_date_time;
        }

        public void setBegin_date_time(String begin_date_time) {
            this.begin_date_time = begin_date_time;
        }

        public String getDeliver_date_time() {
            return deliver_date_time;
        }

        public void setDeliver_date_time(String deliver_date_time) {
            this.deliver_date_time = deliver_date_time;
        }

        public String getReceive_date_time() {
            return receive_date_time;
        }

        public void setReceive_date_time(String receive_date_time) {
            this.receive_date_time = receive_date_time;
        }

        public String getConfirm_date_time() {
            return confirm_date_time;
        }

        public void setConfirm_date_time(String confirm_date_time) {
            this.confirm_date_time = confirm_date_time;
        }

        public String getApply_refund_user() {
            return apply_refund_user;
        }

        public void setApply_refund_user(String apply_refund_user) {
            this.apply_refund_user = apply_refund_user;
        }

        public String getApply_refund_date_time() {
            return apply_refund_date_time;
        }

        public void setApply_refund_date_time(String apply_refund_date_time) {
            this.apply_refund_date_time = apply_refund_date_time;
        }

        public String getEnd_date_time() {
            return end_date_time;
        }

        public void setEnd_date_time(String end_date_time) {
            this.end_date_time = end_date_time;
        }

        public String getIp_create() {
            return ip_create;
        }

        public void setIp_create(String ip_create) {
            this.ip_create = ip_create;
        }

        public String getIp_pay() {
            return ip_pay;
        }

        public void setIp_pay(String ip_pay) {
            this.ip_pay = ip_pay;
        }

        public String getIp_close() {
            return ip_close;
        }

        public void setIp_close(String ip_close) {
            this.ip_close = ip_close;
        }

        public String getCreatedate() {
            return createdate;
        }

        public void setCreatedate(String createdate) {
            this.createdate = createdate;
        }

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public String getApp_os() {
            return app_os;
        }

        public void setApp_os(String app_os) {
            this.app_os = app_os;
        }

        public String getApp_ver() {
            return app_ver;
        }

        public void setApp_ver(String app_ver) {
            this.app_ver = app_ver;
        }

        /**
         * Returns the stored list, not a copy, so changes made through it reach this order
         * directly.
         */
        public List<ProductsBean> getProducts() {
            return products;
        }

        /**
         * Keeps the caller's list reference without copying or checking it for null.
         */
        public void setProducts(List<ProductsBean> products) {
            this.products = products;
        }

        /**
         * One product line of an order. The quantity types differ: qty is a String while
         * refund_qty and await_refund_qty are ints. A check such as whether refund_qty exceeds qty
         * therefore needs Integer.parseInt(getQty()) first, which throws NumberFormatException if
         * qty is null or not an integer.
         */
        public static class ProductsBean {

            private String id;
            /**
             * Set separately from the enclosing order's order_id, and nothing checks that the two
             * match.
             */
            private String order_id;
            private String product_id;
            private String title;
            private String image;
            private String qty;
            /**
             * original_price, price, unit_price and unit_original_price are all strings with no
             * relation enforced among them. Setting one never recomputes another.
             */
            private String original_price;
            private String price;
            private String stamp_unit;
            private String createdate;
            private String unit_price;

            /**
             * Defaults to false, and changing it has no effect on the enclosing order's
             * isSelect_shop.
             */
            private boolean isSelect;
            /**
             * Both counts default to 0, and nothing bounds them against each other or against qty.
             */
            private int refund_qty;
            private int await_refund_qty;

            public int getRefund_qty() {
                return refund_qty;
            }

            public void setRefund_qty(int refund_qty) {
                this.refund_qty = refund_qty;
            }

            public int getAwait_refund_qty() {
                return await_refund_qty;
            }

            public void setAwait_refund_qty(int await_refund_qty) {
                this.await_refund_qty = await_refund_qty;
            }

            /**
             * Uses a get prefix for a boolean, so callers must use getIsSelect and setIsSelect
             * exactly.
             */
            public boolean getIsSelect() {
                return isSelect;
            }

            public void setIsSelect(boolean select) {
                isSelect = select;
            }

            public String getId() {
                return id;
            }

            public String getUnit_price() {
                return unit_price;
            }

            /**
             * Declared between accessors, which Java allows. It is stored as text just like
             * unit_price.
             */
            private String unit_original_price;

            public String getUnit_original_price() {
                return unit_original_price;
            }

            public void setUnit_original_price(String unit_original_price) {
                this.unit_original_price = unit_original_price;
            }


            public void setUnit_price(String unit_price) {
                this.unit_price = unit_price;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getOrder_id() {
                return order_id;
            }

            public void setOrder_id(String order_id) {
                this.order_id = order_id;
            }

            public String getProduct_id() {
                return product_id;
            }

            public void setProduct_id(String product_id) {
                this.product_id = product_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public String getQty() {
                return qty;
            }

            public void setQty(String qty) {
                this.qty = qty;
            }

            public String getOriginal_price() {
                return original_price;
            }

            public void setOriginal_price(String original_price) {
                this.original_price = original_price;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getStamp_unit() {
                return stamp_unit;
            }

            public void setStamp_unit(String stamp_unit) {
                this.stamp_unit = stamp_unit;
            }

            /**
             * Stored as the unparsed text it was set to, and null if never set.
             */
            public String getCreatedate() {
                return createdate;
            }

            public void setCreatedate(String createdate) {
                this.createdate = createdate;
            }
        }
    }
}
