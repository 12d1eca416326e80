/*
 * Parses a list response: each element of "items" becomes a new SouvenirCoinInfo in
 * mProductInfoDataLists of the calling instance, which serves only as a container. All ten string
 * fields of a row are copied from keys of the same name, and the container's own fields are left
 * unset.
 */
package com.telralor.stamp.ui.bean;

import com.telralor.jiyou.chongnengbase.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//纪念币商品列表
public class SouvenirCoinInfo {

    public String svno = "";
    public String fares_amount = "";
    public String image = "";
    public String title = "";
    public String price = "";
    public String publish_date = "";
    public String like_qty = "";
    public String share_qty = "";
    public String comment_qty = "";
    public String read_qty = "";

    /**
     * Cleared at the start of each parse, so it holds only the latest response's rows; the rows'
     * own lists stay empty.
     */
    public List<SouvenirCoinInfo> mProductInfoDataLists = new ArrayList<SouvenirCoinInfo>();

    /**
     * Always returns true. get throws when "items" is absent, and the list stays empty. An element
     * that is not an object stops the loop but keeps the rows before it, and an empty array also
     * leaves the list empty.
     */
    public boolean parseSouvenirCoinInfo(JSONObject jobject) {
        mProductInfoDataLists.clear();
        try {
            JSONArray productInfoDataJsonArray = (JSONArray) jobject
                    .get("items");
            if (productInfoDataJsonArray != null
                    && productInfoDataJsonArray.length() > 0) {
                int size = productInfoDataJsonArray.length();
                for (int i = 0; i < size; i++) {

                    // A fresh row is created per element, so no values carry over between rows.
                    SouvenirCoinInfo souvenirCoinInfo = new SouvenirCoinInfo();

                    JSONObject jo = productInfoDataJsonArray.getJSONObject(i);
                    souvenirCoinInfo.svno = JsonUtil.getString(jo, "svno");
                    souvenirCoinInfo.title = JsonUtil.getString(jo, "title");
                    souvenirCoinInfo.price = JsonUtil.getString(jo, "price");
                    souvenirCoinInfo.fares_amount = JsonUtil.getString(
                            jo, "fares_amount");
                    souvenirCoinInfo.image = JsonUtil.getString(jo, "image");
                    souvenirCoinInfo.publish_date = JsonUtil.getString(jo,
                            "publish_date");
                    souvenirCoinInfo.comment_qty = JsonUtil.getString(jo,
                            "comment_qty");
                    souvenirCoinInfo.like_qty = JsonUtil.getString(jo,
                            "like_qty");
                    souvenirCoinInfo.read_qty = JsonUtil.getString(jo,
                            "read_qty");
                    souvenirCoinInfo.share_qty = JsonUtil.getString(jo,
                            "share_qty");

                    mProductInfoDataLists.add(souvenirCoinInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

}
