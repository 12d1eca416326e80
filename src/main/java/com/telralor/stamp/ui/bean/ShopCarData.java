/*
 * Parses a shopping-cart response into shop rows and their products. parseShopInfo builds one new
 * ShopCarData per element of "items" and one ShopProductData per element of each shop's
 * "products". Every product is added both to the flat list on the calling instance and to that
 * shop row's own list. The calling instance is a container whose own shop fields are not set.
 */
package com.telralor.stamp.ui.bean;

import com.telralor.jiyou.chongnengbase.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//购物车
public class ShopCarData {

	public String shop_id = "";
	public String uuid = "";
	public String shop_type = "";
	public String shop_name = "";
	public String shop_phone = "";
	public String shop_logo = "";
	public String state = "";

	/**
	 * Both lists are cleared together when a parse starts. The flat product list spans all shops
	 * in response order, while each row's list holds only its own products; the same objects
	 * appear in both.
	 */
	public List<ShopCarData> mShopInfoDataLists = new ArrayList<ShopCarData>();
	public ArrayList<ShopProductData> mShopProductDataLists = new ArrayList<ShopProductData>();

	/**
	 * This is an inner class, not a static one, so each product holds a reference to the
	 * ShopCarData that created it; in parseShopInfo that is the container, not the shop row.
	 */
	public class ShopProductData {
		public String ex_product_id = "";
		public String ex_title = "";
		public String ex_image = "";
		public String ex_stamp_id = "";
		public String ex_is_taocan = "";
		public String ex_taocanno = "";
		public String ex_stock = "";
		public String ex_pf_min_buy_qty = "";
		public String ex_pf_buy_step_qty = "";
		public String ex_pf_unit_price = "";
		public String ex_qty = "";

		/**
		 * The selection flag and quantity are local state, not read from JSON: selection starts
		 * false and number starts at 1, separate from the ex_qty string.
		 */
		public boolean isChildSelected;
		public int number = 1;
		public String newNum = "";

		public boolean isChildSelected() {
			return isChildSelected;
		}

		public void setIsChildSelected(boolean d) {
			isChildSelected = d;
		}

		public int getNumber() {
			return number;
		}

		public void setNumber(int num) {
			this.number = num;
		}
	}

	/**
	 * Always returns true. A missing "items" key makes get throw, which leaves both lists empty. A
	 * shop element that is not an object ends the loop but keeps the shops parsed before it.
	 */
	public boolean parseShopInfo(JSONObject jobject) {
		mShopInfoDataLists.clear();
		mShopProductDataLists.clear();
		try {
			JSONArray shopCarDataJsonArray = (JSONArray) jobject.get("items");
			if (shopCarDataJsonArray != null
					&& shopCarDataJsonArray.length() > 0) {
				int size = shopCarDataJsonArray.length();
				for (int i = 0; i < size; i++) {
					ShopCarData shopCarData = new ShopCarData();
					JSONObject jo = shopCarDataJsonArray.getJSONObject(i);
					shopCarData.shop_id = JsonUtil.getString(jo, "shop_id");
					shopCarData.uuid = JsonUtil.getString(jo, "uuid");
					shopCarData.shop_type = JsonUtil.getString(jo, "shop_type");
					shopCarData.shop_name = JsonUtil.getString(jo, "shop_name");
					shopCarData.shop_phone = JsonUtil
							.getString(jo, "shop_phone");
					shopCarData.shop_logo = JsonUtil.getString(jo, "shop_logo");
					shopCarData.state = JsonUtil.getString(jo, "state");

					JSONArray shopGoodsInfoJsonArray = JsonUtil.getJSONArray(
							jo, "products");

					if (shopGoodsInfoJsonArray != null
							&& shopGoodsInfoJsonArray != JSONObject.NULL) {// 数据为null异常

						for (int j = 0; j < shopGoodsInfoJsonArray.length(); j++) {
							// A product element that is not an object leaves pdjo null; the entry
							// is still built from that null and added to both lists.
							JSONObject pdjo = null;
							try {
								pdjo = shopGoodsInfoJsonArray.getJSONObject(j);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							ShopProductData shopCarItem = new ShopProductData();
							shopCarItem.ex_product_id = JsonUtil.getString(pdjo,
									"product_id");
							shopCarItem.ex_title = JsonUtil.getString(pdjo,
									"title");
							shopCarItem.ex_image = JsonUtil.getString(pdjo,
									"image");
							shopCarItem.ex_stamp_id = JsonUtil.getString(pdjo,
									"stamp_id");
							shopCarItem.ex_is_taocan = JsonUtil.getString(pdjo,
									"is_taocan");
							shopCarItem.ex_taocanno = JsonUtil.getString(pdjo,
									"taocanno");
							shopCarItem.ex_stock = JsonUtil.getString(pdjo,
									"stock");
							shopCarItem.ex_pf_min_buy_qty = JsonUtil
									.getString(pdjo, "pf_min_buy_qty");
							shopCarItem.ex_pf_buy_step_qty = JsonUtil
									.getString(pdjo, "pf_buy_step_qty");
							shopCarItem.ex_pf_unit_price = JsonUtil.getString(
									pdjo, "pf_unit_price");
							shopCarItem.ex_qty = JsonUtil.getString(pdjo, "qty");
							mShopProductDataLists.add(shopCarItem);
							shopCarData.mShopProductDataLists.add(shopCarItem);
						}
					}

					// The shop row is added after its products, and each row's own product list
					// holds that shop's products.
					mShopInfoDataLists.add(shopCarData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

}
