/*
 * Turns a product-detail JSON response into this object's flat fields plus four lists of nested
 * records. parseProductDetailInfo reads the "detail" object and copies scalar keys into fields. It
 * then passes the same object to four private helpers, and each helper clears one list and refills
 * it from one array key through the matching nested class's parse method. Discount totals come
 * from a "discount_info" sub-object. One instance can be reused across parses: the lists are
 * replaced, but fields keep their old values unless the next response carries "detail".
 */
package com.telralor.stamp.ui.bean;

import com.telralor.jiyou.chongnengbase.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//邮票商品详情
public class ProductDetailInfo {

    public String product_id = "";
    public String seller_uuid = "";
    public String state = "";
    public String publish_date = "";
    public String variety = "";
    public String category = "";
    public String is_taocan = "";
    public String taocanno = "";
    public String stamp_id = "";
    public String topic = "";
    public String title = "";
    public String image = "";
    public String content = "";
    public String stock = "";
    public String pf_min_buy_qty = "";
    public String pf_buy_step_qty = "";
    public String pf_unit_price = "";
    public String update_time = "";
    public String createdate = "";
    public String hot_qty = "";
    public String like_qty = "";
    public String bearish_qty = "";
    public String read_qty = "";
    public String share_qty = "";
    public String enshrine_qty = "";
    public String attention_qty = "";
    public String comment_qty = "";
    public String use_qty = "";
    public String original_price = "";  // 邮票原始价格
    public String unit_price = "";      //邮票现在价格
    public String stamp_unit = "";      //邮票单位

    /**
     * These are read with JsonUtil.getInt rather than kept as strings, so they are 0 until a parse
     * finds "detail".
     */
    public int min_buy_qty ;    //最小购买数
    public int is_presell ;    //是否是预售
    public String presell_deadline_time = "" ;  //预售期限
    public String presell_delivery_time = "" ; //预售交货时间

    //图片
    public JSONArray images;

    //套餐邮票
    public ArrayList<TaoCanProductData> mTaoCanProductDataList = new ArrayList<TaoCanProductData>();
    //相似邮票
    public ArrayList<SimilarityProductData> mSimilarityProductDataList = new ArrayList<SimilarityProductData>();
    //邮票标价
    public ArrayList<UnitPriceData> mUnitPriceDataList = new ArrayList<UnitPriceData>();
    //疯狂购买信息
    public ArrayList<DiscountItemsData> mDiscountItemsDataList = new ArrayList<DiscountItemsData>();

    /**
     * These four have no initializer, so they stay null until parseDiscountInfo runs. That happens
     * only when the response has "detail"; after that they hold whatever JsonUtil returns for the
     * keys of "discount_info".
     */
    public String total_discount_price; //满减总钱数
    public String total_percent; //满减总百分比
    public String is_free_postage; //是否免邮
    public String free_goods; //是否换购

    /**
     * One bundle entry from "similarity_taocan_product_items"; all six values are copied as
     * strings from keys of the same name.
     */
    public static class TaoCanProductData {
        //套餐邮票
        public String image = "";
        public String title = "";
        public String stamp_id = "";
        public String product_id = "";
        public String unit_price = "";
        public String vip_price = "";

        /**
         * Overwrites every field, so a reused instance carries nothing over from an earlier
         * element.
         */
        public void parseTaoCanProductInfoItem(JSONObject jobject) {
            this.image = JsonUtil.getString(jobject, "image");
            this.title = JsonUtil.getString(jobject, "title");
            this.stamp_id = JsonUtil.getString(jobject, "stamp_id");
            this.product_id = JsonUtil.getString(jobject, "product_id");
            this.unit_price = JsonUtil.getString(jobject, "unit_price");
            this.vip_price = JsonUtil.getString(jobject, "vip_price");
        }

    }

    /**
     * One entry of "similarity_product_items", read from the same six keys as TaoCanProductData
     * but kept as a separate type.
     */
    public static class SimilarityProductData {
        //相似邮票
        public String image = "";
        public String title = "";
        public String stamp_id= "";
        public String product_id = "";
        public String unit_price = "";
        public String vip_price = "";

        public void parseSimilarityProductInfoItem(JSONObject jobject) {
            this.image = JsonUtil.getString(jobject, "image");
            this.title = JsonUtil.getString(jobject, "title");
            this.stamp_id = JsonUtil.getString(jobject, "stamp_id");
            this.product_id = JsonUtil.getString(jobject, "product_id");
            this.unit_price = JsonUtil.getString(jobject, "unit_price");
            this.vip_price = JsonUtil.getString(jobject, "vip_price");
        }
    }

    /**
     * One entry of "unit_price_items"; qty and step stay raw strings, so any numeric use must
     * parse them first.
     */
    public static class UnitPriceData {
        //邮票标价
        public String id = "";
        public String product_id = "";
        public String price = "";
        public String vip_price = "";
        public String createdate = "";
        public String qty = "";
        public String step = "";

        public void parseUnitPriceInfoItem(JSONObject jobject) {
            this.id = JsonUtil.getString(jobject, "id");
            this.product_id = JsonUtil.getString(jobject, "product_id");
            this.price = JsonUtil.getString(jobject, "price");
            this.vip_price = JsonUtil.getString(jobject, "vip_price");
            this.createdate = JsonUtil.getString(jobject, "createdate");
            this.qty = JsonUtil.getString(jobject, "qty");
            this.step = JsonUtil.getString(jobject, "step");
        }
    }

    // 疯狂购买信息
    public static class DiscountItemsData {
        public String id = ""; //编号
        public String title = ""; //        标题
        public String type = ""; //        优惠类型
        public String condition_type = "";
        public String discount_price = "";
        public String combined_use_coupon = "";
        public String condition_limit_time = "";
        public String discount_type = ""; //        折扣类型
        /**
         * Called once per element of "discount_items" by parseDiscountInfo; each of the eight
         * fields is read from the key of the same name.
         */
        public void parseDiscountItems(JSONObject jobject) {
            this.id = JsonUtil.getString(jobject, "id");
            this.title = JsonUtil.getString(jobject, "title");
            this.type = JsonUtil.getString(jobject, "type");
            this.condition_type = JsonUtil.getString(jobject, "condition_type");
            this.discount_price = JsonUtil.getString(jobject, "discount_price");
            this.combined_use_coupon = JsonUtil.getString(jobject, "combined_use_coupon");
            this.condition_limit_time = JsonUtil.getString(jobject, "condition_limit_time");
            this.discount_type = JsonUtil.getString(jobject, "discount_type");
        }
    }

    /**
     * Always returns true, whether or not "detail" was present and whether or not any list failed
     * to parse, so callers cannot use the result to detect bad input.
     */
    public boolean parseProductDetailInfo(JSONObject jobject) {

        // opt yields null when "detail" is absent. In that case nothing below runs, and the fields
        // and all four lists keep whatever an earlier parse left in them.
        JSONObject obj = (JSONObject) jobject.opt("detail");
        if (obj != null) {

            this.product_id = JsonUtil.getString(obj, "product_id");
            this.seller_uuid = JsonUtil.getString(obj, "seller_uuid");
            this.title = JsonUtil.getString(obj, "title");
            this.stock = JsonUtil.getString(obj, "stock");
            this.pf_min_buy_qty = JsonUtil.getString(obj, "pf_min_buy_qty");
            this.pf_unit_price = JsonUtil.getString(obj, "pf_unit_price");
            this.image = JsonUtil.getString(obj, "image");
            this.publish_date = JsonUtil.getString(obj, "publish_date");
            this.stamp_id = JsonUtil.getString(obj, "stamp_id");
            this.comment_qty = JsonUtil.getString(obj, "comment_qty");
            this.like_qty = JsonUtil.getString(obj, "like_qty");
            this.read_qty = JsonUtil.getString(obj, "read_qty");
            this.share_qty = JsonUtil.getString(obj, "share_qty");
            this.original_price = JsonUtil.getString(obj, "original_price");
            this.unit_price = JsonUtil.getString(obj, "unit_price");
            this.stamp_unit = JsonUtil.getString(obj,"stamp_unit");
            // These are the only two values read as ints; every other value stays a string exactly
            // as JsonUtil returns it.
            this.min_buy_qty = JsonUtil.getInt(obj, "min_buy_qty");
            this.is_presell = JsonUtil.getInt(obj, "is_presell");
            this.presell_deadline_time = JsonUtil.getString(obj, "presell_deadline_time");
            this.presell_delivery_time = JsonUtil.getString(obj, "presell_delivery_time");
            this.content = JsonUtil.getString(obj,"content");
            // images keeps the JSONArray as JsonUtil returns it, unlike the four record lists,
            // which are built into Java objects below.
            this.images = JsonUtil.getJSONArray(obj,"images");

            // The four helpers write disjoint fields, and each clears its own list first. Their
            // order therefore has no effect, and re-parsing replaces entries rather than appending
            // to them.
            parseSimilarityProductInfo(obj); // 相似邮票
            parseTaoCanProductInfo(obj);   // 套餐邮票
            parseUnitPriceInfo(obj);    // 邮票标价
            parseDiscountInfo(obj);
          }
        return true;

    }

    /**
     * When "discount_info" is absent, an empty object is used in its place, so the totals take
     * their missing-key values and the discount list ends up empty.
     */
    private void parseDiscountInfo(JSONObject obj) {
        JSONObject discountObj = (JSONObject) obj.opt("discount_info");
        if (discountObj == null) {
            discountObj = new JSONObject();
        }

        // The totals are assigned before the list is rebuilt, so a JSONException further down
        // still leaves them set.
        this.total_discount_price = JsonUtil.getString(discountObj, "total_discount_price");
        this.total_percent = JsonUtil.getString(discountObj, "total_percent");
        this.is_free_postage = JsonUtil.getString(discountObj, "is_free_postage");
        this.free_goods = JsonUtil.getString(discountObj, "free_goods");

        // The list is cleared after the totals but before the try, so a failure part-way keeps
        // only the items parsed before it. Example: [{…}, 5, {…}] keeps one entry, because
        // getJSONObject(1) throws and the loop ends.
        mDiscountItemsDataList.clear();
        try{
            if(discountObj.has("discount_items")){

                // getJSONArray throws when the value is not an array; the catch then leaves the
                // list empty.
                JSONArray itemsDataJsonArray = discountObj.getJSONArray("discount_items");

                if (itemsDataJsonArray != null && itemsDataJsonArray.length() > 0) {
                    int size = itemsDataJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jo = itemsDataJsonArray.getJSONObject(i);

                        DiscountItemsData unitPriceData = new DiscountItemsData();
                        unitPriceData.parseDiscountItems(jo);
                        mDiscountItemsDataList.add(unitPriceData);
                    }
                }
            }
        } catch (JSONException e) {
            // Errors are only printed; the method returns normally and parseProductDetailInfo
            // still reports true.
            e.printStackTrace();
        }
    }

    /**
     * Reads the key "similarity_taocan_product_items". A missing key or an empty array leaves the
     * list empty. A non-array value, or an element that is not an object, throws a JSONException
     * that is caught here, which stops parsing at that point and keeps the entries added before
     * it.
     */
    private void parseTaoCanProductInfo(JSONObject obj) {
        mTaoCanProductDataList.clear();
        try{
            if(obj.has("similarity_taocan_product_items")){
                JSONArray shopCarDataJsonArray = obj.getJSONArray("similarity_taocan_product_items");
                if (shopCarDataJsonArray != null && shopCarDataJsonArray.length() > 0) {
                    int size = shopCarDataJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jo = shopCarDataJsonArray.getJSONObject(i);

                        TaoCanProductData taoCanProductData = new TaoCanProductData();
                        taoCanProductData.parseTaoCanProductInfoItem(jo);
                        mTaoCanProductDataList.add(taoCanProductData);
                    }
                }
            }
         } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as parseTaoCanProductInfo over "similarity_product_items": clear
     * the list, then add one SimilarityProductData per element until the first element that is not
     * an object.
     */
    private void parseSimilarityProductInfo(JSONObject obj) {
        mSimilarityProductDataList.clear();
        try{
            if(obj.has("similarity_product_items")){
                JSONArray productInfoDataJsonArray = obj.getJSONArray("similarity_product_items");
                if (productInfoDataJsonArray != null && productInfoDataJsonArray.length() > 0) {
                    int size = productInfoDataJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jo = productInfoDataJsonArray.getJSONObject(i);

                        SimilarityProductData similarityProductData = new SimilarityProductData();
                        similarityProductData.parseSimilarityProductInfoItem(jo);
                        mSimilarityProductDataList.add(similarityProductData);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds mUnitPriceDataList from "unit_price_items" in array order; entries keep the server's
     * order and are not sorted by qty or step.
     */
    private void parseUnitPriceInfo(JSONObject obj) {
        mUnitPriceDataList.clear();

        try{
            if(obj.has("unit_price_items")){

                JSONArray unitPriceDataJsonArray = obj.getJSONArray("unit_price_items");
                if (unitPriceDataJsonArray != null && unitPriceDataJsonArray.length() > 0) {
                    int size = unitPriceDataJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jo = unitPriceDataJsonArray.getJSONObject(i);

                        UnitPriceData unitPriceData = new UnitPriceData();
                        unitPriceData.parseUnitPriceInfoItem(jo);
                        mUnitPriceDataList.add(unitPriceData);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
