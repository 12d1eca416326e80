/*
 * Holds product records as plain mutable data. It has the same envelope shape as OrderInfo
 * (last_start, status, msg and items), wrapped around a list of ItemsBean products. Each accessor
 * only reads or writes one field, with no parsing, validation or defaulting, so unset references
 * are null and the single int field, is_hot, reads 0. Lists passed to setItems or setImages are
 * stored by reference and returned as the same object, so edits from either side are shared.
 */
package com.telralor.stamp.ui.bean;

import java.util.List;

/**
 * Shares no supertype with OrderInfo despite the matching envelope fields, so code handling both
 * must read status and msg from each one separately.
 */
public class ProductData {

    private String last_start;
    private String status;
    private String msg;
    /**
     * Null until setItems is called, so callers should check before iterating.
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
     * Returns the stored list itself, so adding or removing products through it changes this bean.
     */
    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One product. Its simple name matches OrderInfo.ItemsBean, so a file using both must qualify
     * one of them. Its snake_case field names are mirrored exactly by the accessors.
     */
    public static class ItemsBean {

        private String product_id;
        private String seller_uuid;
        private String state;
        private String publish_date;
        private String category;
        private String sub_category;
        private String type;
        /**
         * The only int field in this class. is_taocan and is_presell are strings, so testing them
         * means comparing text, with the constant first in equals so that a null value gives false
         * rather than an exception.
         */
        private int is_hot;
        private String is_taocan;
        private String taocanno;
        private String is_presell;
        /**
         * Presell deadline and delivery times are unparsed strings, and nothing checks that one
         * comes before the other.
         */
        private String presell_deadline_time;
        private String presell_delivery_time;
        private String baike_id;
        private String topic;
        private String title;
        /**
         * image and images are independent, and nothing keeps image equal to any element of
         * images.
         */
        private String image;
        private String content;
        /**
         * stock and the other quantity fields are strings, so they must be parsed before
         * comparing. As text, "10".compareTo("9") is negative, so "10" would sort before "9".
         */
        private String stock;
        private String original_price;
        /**
         * unit_price, vip_unit_price and pf_unit_price are separate strings. None is derived from
         * another, and no ordering among them is enforced.
         */
        private String unit_price;
        private String stamp_unit;
        private String vip_unit_price;
        /**
         * Nothing here checks an amount against min_buy_qty, pf_min_buy_qty or pf_buy_step_qty. A
         * caller that needs those limits must parse the strings and check them itself.
         */
        private String min_buy_qty;
        private String pf_min_buy_qty;
        private String pf_buy_step_qty;
        private String pf_unit_price;
        private String update_time;
        private String createdate;
        /**
         * The counters from sell_qty through use_qty are kept as text. A counter reads null, not
         * "0", if it was never set.
         */
        private String sell_qty;
        private String hot_qty;
        private String like_qty;
        private String bearish_qty;
        private String read_qty;
        private String share_qty;
        private String enshrine_qty;
        private String attention_qty;
        private String comment_qty;
        private String use_qty;
        private String dynamic_issue;
        /**
         * Null until setImages is called. It holds strings only and applies no format checks.
         */
        private List<String> images;

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getSeller_uuid() {
            return seller_uuid;
        }

        public void setSeller_uuid(String seller_uuid) {
            this.seller_uuid = seller_uuid;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getPublish_date() {
            return publish_date;
        }

        public void setPublish_date(String publish_date) {
            this.publish_date = publish_date;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getSub_category() {
            return sub_category;
        }

        public void setSub_category(String sub_category) {
            this.sub_category = sub_category;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getIs_hot() {
            return is_hot;
        }

        public void setIs_hot(int is_hot) {
            this.is_hot = is_hot;
        }

        public String getIs_taocan() {
            return is_taocan;
        }

        public void setIs_taocan(String is_taocan) {
            this.is_taocan = is_taocan;
        }

        public String getTaocanno() {
            return taocanno;
        }

        public void setTaocanno(String taocanno) {
            this.taocanno = taocanno;
        }

        public String getIs_presell() {
            return is_presell;
        }

        public void setIs_presell(String is_presell) {
            this.is_presell = is_presell;
        }

        public String getPresell_deadline_time() {
            return presell_deadline_time;
        }

        public void setPresell_deadline_time(String presell_deadline_time) {
            this.presell_deadline_time = presell_deadline_time;
        }

        public String getPresell_delivery_time() {
            return presell_delivery_time;
        }

        public void setPresell_delivery_time(String presell_delivery_time) {
            this.presell_delivery_time = presell_delivery_time;
        }

        public String getBaike_id() {
            return baike_id;
        }

        public void setBaike_id(String baike_id) {
            this.baike_id = baike_id;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getStock() {
            return stock;
        }

        public void setStock(String stock) {
            this.stock = stock;
        }

        public String getOriginal_price() {
            return original_price;
        }

        public void setOriginal_price(String original_price) {
            this.original_price = original_price;
        }

        public String getUnit_price() {
            return unit_price;
        }

        public void setUnit_price(String unit_price) {
            this.unit_price = unit_price;
        }

        public String getStamp_unit() {
            return stamp_unit;
        }

        public void setStamp_unit(String stamp_unit) {
            this.stamp_unit = stamp_unit;
        }

        public String getVip_unit_price() {
            return vip_unit_price;
        }

        public void setVip_unit_price(String vip_unit_price) {
            this.vip_unit_price = vip_unit_price;
        }

        public String getMin_buy_qty() {
            return min_buy_qty;
        }

        public void setMin_buy_qty(String min_buy_qty) {
            this.min_buy_qty = min_buy_qty;
        }

        public String getPf_min_buy_qty() {
            return pf_min_buy_qty;
        }

        public void setPf_min_buy_qty(String pf_min_buy_qty) {
            this.pf_min_buy_qty = pf_min_buy_qty;
        }

        public String getPf_buy_step_qty() {
            return pf_buy_step_qty;
        }

        public void setPf_buy_step_qty(String pf_buy_step_qty) {
            this.pf_buy_step_qty = pf_buy_step_qty;
        }

        public String getPf_unit_price() {
            return pf_unit_price;
        }

        public void setPf_unit_price(String pf_unit_price) {
            this.pf_unit_price = pf_unit_price;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public String getCreatedate() {
            return createdate;
        }

        public void setCreatedate(String createdate) {
            this.createdate = createdate;
        }

        public String getSell_qty() {
            return sell_qty;
        }

        public void setSell_qty(String sell_qty) {
            this.sell_qty = sell_qty;
        }

        public String getHot_qty() {
            return hot_qty;
        }

        public void setHot_qty(String hot_qty) {
            this.hot_qty = hot_qty;
        }

        public String getLike_qty() {
            return like_qty;
        }

        public void setLike_qty(String like_qty) {
            this.like_qty = like_qty;
        }

        public String getBearish_qty() {
            return bearish_qty;
        }

        public void setBearish_qty(String bearish_qty) {
            this.bearish_qty = bearish_qty;
        }

        public String getRead_qty() {
            return read_qty;
        }

        public void setRead_qty(String read_qty) {
            this.read_qty = read_qty;
        }

        public String getShare_qty() {
            return share_qty;
        }

        public void setShare_qty(String share_qty) {
            this.share_qty = share_qty;
        }

        public String getEnshrine_qty() {
            return enshrine_qty;
        }

        public void setEnshrine_qty(String enshrine_qty) {
            this.enshrine_qty = enshrine_qty;
        }

        public String getAttention_qty() {
            return attention_qty;
        }

        public void setAttention_qty(String attention_qty) {
            this.attention_qty = attention_qty;
        }

        public String getComment_qty() {
            return comment_qty;
        }

        public void setComment_qty(String comment_qty) {
            this.comment_qty = comment_qty;
        }

        public String getUse_qty() {
            return use_qty;
        }

        public void setUse_qty(String use_qty) {
            this.use_qty = use_qty;
        }

        public String getDynamic_issue() {
            return dynamic_issue;
        }

        public void setDynamic_issue(String dynamic_issue) {
            this.dynamic_issue = dynamic_issue;
        }

        /**
         * Returns the stored list, not a copy, so any change made through it is visible to every
         * holder of this bean.
         */
        public List<String> getImages() {
            return images;
        }

        /**
         * Keeps the caller's reference, so the caller's later edits to that list show up through
         * getImages.
         */
        public void setImages(List<String> images) {
            this.images = images;
        }
    }
}
