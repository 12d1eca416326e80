/*
 * Parses a product list response: each element of the "items" array becomes a new ProductInfo
 * added to mProductInfoDataLists of the instance that called parseProductInfo. That calling
 * instance acts only as a container: its own scalar fields are not set, and the row objects' own
 * lists stay empty. Each row gets fifteen values copied as strings.
 */
package com.telralor.stamp.ui.bean;

import com.telralor.jiyou.chongnengbase.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//邮票商品列表
public class ProductInfo {

    public String product_id = "";
    public String unit_price = "";
    public String vip_unit_price = "";
    public String original_price = "";
    public String stamp_unit = "";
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
    public String images = "";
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

    /**
     * Holds the parsed rows; it is cleared at the start of every parse, so it reflects only the
     * latest response.
     */
    public List<ProductInfo> mProductInfoDataLists = new ArrayList<ProductInfo>();

    /**
     * Always returns true. get throws when "items" is missing, and the catch then leaves the list
     * empty. An element that is not an object stops the loop but keeps the rows parsed before it.
     */
    public boolean parseProductInfo(JSONObject jobject) {
        mProductInfoDataLists.clear();
        try {
            JSONArray productInfoDataJsonArray = (JSONArray) jobject
                    .get("items");
            if (productInfoDataJsonArray != null
                    && productInfoDataJsonArray.length() > 0) {
                int size = productInfoDataJsonArray.length();
                for (int i = 0; i < size; i++) {

                    // A fresh row is created per element, so rows share no state with each other
                    // or with this container.
                    ProductInfo productInfoData = new ProductInfo();

                    JSONObject jo = productInfoDataJsonArray.getJSONObject(i);
                    // Only these fifteen keys are copied; every other field of the row keeps its
                    // empty-string default.
                    productInfoData.product_id = JsonUtil.getString(jo, "product_id");

                    productInfoData.unit_price = JsonUtil.getString(jo, "unit_price");
                    productInfoData.original_price = JsonUtil.getString(jo, "original_price");
                    productInfoData.vip_unit_price = JsonUtil.getString(jo, "vip_unit_price");
                    productInfoData.stamp_unit = JsonUtil.getString(jo, "stamp_unit");
                    productInfoData.seller_uuid = JsonUtil.getString(jo, "seller_uuid");
                    productInfoData.title = JsonUtil.getString(jo, "title");
                    productInfoData.stock = JsonUtil.getString(jo, "stock");
                    productInfoData.image = JsonUtil.getString(jo, "image");
                    productInfoData.publish_date = JsonUtil.getString(jo, "publish_date");
                    productInfoData.stamp_id = JsonUtil.getString(jo, "stamp_id");
                    productInfoData.comment_qty = JsonUtil.getString(jo, "comment_qty");
                    productInfoData.like_qty = JsonUtil.getString(jo, "like_qty");
                    productInfoData.read_qty = JsonUtil.getString(jo, "read_qty");
                    productInfoData.share_qty = JsonUtil.getString(jo, "share_qty");

                    mProductInfoDataLists.add(productInfoData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

}
