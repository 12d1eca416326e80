/*
 * Parses a detail response held under "souvenir_detail": scalar fields and mStampInfo come from
 * its "souvenir" object, and mImagesInfoDataLists comes from its "souvenir_images" array. The two
 * parts are read independently, so images load even when "souvenir" is absent. On reuse, only the
 * image list is always cleared; the fields and mStampInfo keep earlier values when the new
 * response lacks "souvenir".
 */
package com.telralor.stamp.ui.bean;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.util.OrderedStringMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//纪念币详情
public class SouvenirDetailInfo {

    public ArrayList<ImageInfoData> mImagesInfoDataLists = new ArrayList<ImageInfoData>();

    public String svno = "";
    public String title = "";
    public String category = "";
    public String publish_date = "";
    public String sub_title = "";
    public String content = "";
    public String thumbnail = "";
    public String souvenir_price = "";
    public String fares_amount = "";

    /**
     * Null until a parse finds a "souvenir" object; it then becomes a new map filled from that
     * object's entries through putAllFromJson.
     */
    public OrderedStringMap mStampInfo = null;

    // 图片信息
    public class ImageInfoData {
        public String url = "";
        public String imageTitle = "";
    }

    public boolean parseSouvenirDetailInfo(JSONObject jobject) {

        mImagesInfoDataLists.clear();

        JSONObject obj = (JSONObject) jobject.opt("souvenir_detail");
        if (obj != null && obj != JSONObject.NULL) {

            // optJSONObject returns null when "souvenir" is absent or not an object, which skips
            // every scalar field below.
            JSONObject sub_obj = obj.optJSONObject("souvenir");
            if (sub_obj != null && sub_obj != JSONObject.NULL) {

                mStampInfo = new OrderedStringMap();
                mStampInfo.putAllFromJson(sub_obj);

                this.title = JsonUtil.getString(sub_obj, "title");
                this.category = JsonUtil.getString(sub_obj, "category");
                this.publish_date = JsonUtil.getString(sub_obj, "publish_date");
                this.sub_title = JsonUtil.getString(sub_obj, "sub_title");
                this.content = JsonUtil.getString(sub_obj, "content");
                this.fares_amount = JsonUtil.getString(sub_obj, "fares_amount");
                this.thumbnail = JsonUtil.getString(sub_obj, "thumbnail");

                this.souvenir_price = JsonUtil.getString(sub_obj,
                        "souvenir_price");

                this.svno = JsonUtil.getString(sub_obj, "svno");
            }

        }

        // 数据为null异常
        if (obj != null && obj != JSONObject.NULL) {
            // optJSONArray returns null when the key is absent or not an array, leaving the image
            // list empty.
            JSONArray imagesInfoJsonArray = obj.optJSONArray("souvenir_images");
            // 数据为null异常
            if (imagesInfoJsonArray != null
                    && imagesInfoJsonArray != JSONObject.NULL) {
                int size = imagesInfoJsonArray.length();

                for (int i = 0; i < size; i++) {
                    // An element that is not an object leaves jo null, and an entry is still added
                    // with values read from that null.
                    JSONObject jo = null;
                    try {
                        jo = imagesInfoJsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ImageInfoData imagesInfoData = new ImageInfoData();

                    imagesInfoData.url = JsonUtil.getString(jo, "url");
                    // imageTitle comes from each image's own "title" key, not from the souvenir's
                    // title.
                    imagesInfoData.imageTitle = JsonUtil.getString(jo, "title");
                    mImagesInfoDataLists.add(imagesInfoData);
                }

            }
        }
        // Always returns true, even when "souvenir_detail" is absent and nothing is set.
        return true;
    }

}
