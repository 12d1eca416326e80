/*
 * Holds the detail of one stamp, filled by parseStampDetailInfo from the stamp_detail object of a
 * JSON response. The stamp and stamp_topic sub-objects each fill an ordered map with all their
 * keys, and named keys are copied into flat string fields. The stamp_images array becomes
 * ImageInfoData entries and the stamp_items array becomes TitlesInfoData entries. Only the two
 * lists are reset on each parse, so string fields and maps keep values from an earlier call when a
 * section is absent.
 */
package com.telralor.stamp.ui.bean;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.util.OrderedStringMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampDetailInfo {
	public ArrayList<ImageInfoData> mImagesInfoDataLists = new ArrayList<ImageInfoData>();    // 邮票信息图片
	public ArrayList<TitlesInfoData> mTitlesInfoDataLists = new ArrayList<TitlesInfoData>();   // 品种
	/**
	 * Flat copies of single keys from the stamp object; each starts as "" and is overwritten only
	 * when a parse finds that object.
	 */
	public String title        = "";
	public String qty        = "";
	public String publish_date = "";
	public String specification = "";
	public String tooth_hole   = "";
	public String versions     = "";
	public String printery     = "";
	public String designer     = "";
	public String content      = "";
	public String thumbnail 	= "";
	public String stamp_price  = "";
	public String fares_amount = "";
	/**
	 * Copies of keys from stamp_topic, stored under a topic_ prefix; topic_topic_id holds the
	 * topic_id key.
	 */
	public String topic_topic_id = "";
	public String topic_sn     = "";
	public String topic_topic  = "";
	public String topic_image  = "";
	public String topic_type   = "";
	/**
	 * Full key/value copies of the stamp and stamp_topic objects; each is null until a parse finds
	 * that object, and a parse that finds it replaces it with a new map.
	 */
	public OrderedStringMap mStampInfo = null;
	public OrderedStringMap mStampTopicInfo = null;

	/**
	 * Parses in place and returns true whether or not stamp_detail or any of its sections was
	 * found, so the result can't tell an empty response from a full one.
	 */
	public boolean parseStampDetailInfo(JSONObject jsonObj){
		mImagesInfoDataLists.clear();
		mTitlesInfoDataLists.clear();
		
		
		// opt returns JSONObject.NULL for an explicit JSON null, hence the second check; each of
		// the four blocks below repeats the same guard on its own.
		JSONObject stamp_detail = (JSONObject) jsonObj.opt("stamp_detail");
		if (stamp_detail!= null && stamp_detail != JSONObject.NULL ) {
			JSONObject stamp = stamp_detail.optJSONObject("stamp");
			if (stamp != null && stamp != JSONObject.NULL) {
				mStampInfo = new OrderedStringMap();
				mStampInfo.putAllFromJson(stamp);
				title = JsonUtil.optString(stamp, "title");
				publish_date = JsonUtil.optString(stamp, "publish_date");
				specification = JsonUtil.optString(stamp, "specification");
				tooth_hole = JsonUtil.optString(stamp, "tooth_hole");
				versions = JsonUtil.optString(stamp, "versions");
				printery = JsonUtil.optString(stamp, "printery");
				designer = JsonUtil.optString(stamp, "designer");
				content = JsonUtil.optString(stamp, "content");
				fares_amount = JsonUtil.optString(stamp, "fares_amount");
				thumbnail = JsonUtil.optString(stamp, "thumbnail");
				stamp_price = JsonUtil.optString(stamp, "stamp_price");
				qty = JsonUtil.optString(stamp, "qty");
			}
		}
		
		if (stamp_detail!= null && stamp_detail != JSONObject.NULL ) {
			JSONObject stamp_topic = stamp_detail.optJSONObject("stamp_topic");
			if (stamp_topic != null && stamp_topic != JSONObject.NULL) {
				mStampTopicInfo = new OrderedStringMap();
				mStampTopicInfo.putAllFromJson(stamp_topic);
				topic_topic_id = JsonUtil.optString(stamp_topic, "topic_id");
				topic_sn = JsonUtil.optString(stamp_topic, "sn");
				topic_topic = JsonUtil.optString(stamp_topic, "topic");
				topic_image = JsonUtil.optString(stamp_topic, "image");
				topic_type = JsonUtil.optString(stamp_topic, "type");
			}
		}
		
		
		if (stamp_detail!= null && stamp_detail != JSONObject.NULL ) {
			JSONArray stamp_images = stamp_detail.optJSONArray("stamp_images");
			if (stamp_images != null && stamp_images != JSONObject.NULL ) {
				// One ImageInfoData is built per array element, in array order; for example, three
				// elements give three entries.
				for (int i = 0; i < stamp_images.length(); i++) {
					JSONObject obj = null;
					
					// If element i is not an object, the exception is printed and obj stays null,
					// and that null is what each JsonUtil.optString call below receives.
					try {
						obj = stamp_images.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ImageInfoData imageInfodata = new ImageInfoData();
					imageInfodata.url = JsonUtil.optString(obj, "url");
					imageInfodata.imageTitle = JsonUtil.optString(obj, "title");
					imageInfodata.imageType = JsonUtil.optString(obj, "type");
					imageInfodata.imageOrdinal = JsonUtil.optString(obj, "ordinal");
					imageInfodata.imageFares = JsonUtil.optString(obj, "fares");
					mImagesInfoDataLists.add(imageInfodata);
				}
			}
		}
		
		if (stamp_detail!= null && stamp_detail != JSONObject.NULL ) {
			JSONArray stamp_items = stamp_detail.optJSONArray("stamp_items");
			if (stamp_items != null && stamp_items != JSONObject.NULL ) {
				// Builds one TitlesInfoData per stamp_items element in array order, in the same
				// way as the stamp_images loop, including a null obj for elements that are not
				// objects.
				for (int i = 0; i < stamp_items.length(); i++) {
					JSONObject obj = null;
					
					try {
						obj = stamp_items.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					TitlesInfoData titleInfodata = new TitlesInfoData();
					titleInfodata.TitleTitle = JsonUtil.optString(obj, "title");
					titleInfodata.TitleFares = JsonUtil.optString(obj, "fares");
					titleInfodata.TitleOrdinal = JsonUtil.optString(obj, "ordinal");
					titleInfodata.TitleSpecification = JsonUtil.optString(obj, "specification");
					titleInfodata.TitleTooth_hole = JsonUtil.optString(obj, "tooth_hole");
					titleInfodata.TitleVersion_type = JsonUtil.optString(obj, "version_type");
					titleInfodata.TitleCirculation = JsonUtil.optString(obj, "circulation");
					
					mTitlesInfoDataLists.add(titleInfodata);
				}
			}
		}
		return true;
	}
	
	/**
	 * One entry from stamp_images, each field holding the same-named JSON key (url, title, type,
	 * ordinal, fares); as a non-static inner class it needs an enclosing StampDetailInfo to be
	 * created.
	 */
	public class ImageInfoData{
		public String url       = "";
		public String imageTitle= "";
		public String imageType   = "";
		public String imageOrdinal    = "";
		public String imageFares   = "";
	}
	
	/**
	 * One entry from stamp_items, holding its title, ordinal, fares, specification, tooth_hole,
	 * version_type and circulation strings; also an inner class.
	 */
	public class TitlesInfoData{
		public String TitleTitle        = "";
		public String TitleOrdinal	= "";
		public String TitleFares   = "";
		public String TitleSpecification = "";
		public String TitleTooth_hole = "";
		public String TitleVersion_type = "";
		public String TitleCirculation = "";
	}
}
