/*
 * Keeps one buy promotion in the key-value cache. savePromotion flattens a PromotionInfo into a
 * single string under a fixed key, and loadPromotion parses it back, optionally only when the
 * stored goods and seller match. Saving again overwrites the previous promotion, and release
 * clears it along with the module.
 */
package com.telralor.stamp.promotion;

import android.content.Context;

import com.telralor.stamp.CacheUtil;
import com.telralor.stamp.module.Module;

public class PromotionStore extends Module {
	public PromotionStore(Context context) {
		super(context);
	}
	
	public static class PromotionInfo {
		public String goodsId;
		public String sellerId;
		public String type;
		public String title;
		public String startTime;
		public String endTime;
	};
	
	static final String BUY_PROMOTION_INFO_KEY = "buy_promotion_info";
		
	public void savePromotion(PromotionInfo info) {
		// Each field is prefixed with '=' so no segment is ever empty. This keeps split from
		// dropping trailing empty fields; for example, an empty endTime still yields "=" as the
		// sixth part.
		String str = String.format("=%s;=%s;=%s;=%s;=%s;=%s", 
				info.goodsId == null ? "" : info.goodsId, 
				info.sellerId == null ? "" : info.sellerId, 
				info.title == null ? "" : info.title, 
				info.type == null ? "" : info.type, 
				info.startTime == null ? "" : info.startTime, 
				info.endTime == null ? "" : info.endTime);

		CacheUtil.saveValue(BUY_PROMOTION_INFO_KEY, str);
	}
	
	public PromotionInfo loadPromotion(String goodId, String sellerId) {
		String value = CacheUtil.getValue(BUY_PROMOTION_INFO_KEY);
		
		if (value == null || value.length() == 0) {
			return null;
		}
		
		String[] vtValue = value.split(";");
		if (vtValue.length < 6) {
			return null;
		}
		
		// substring(1) strips the '=' prefix that every segment carries.
		String strGoodId = vtValue[0].substring(1);
		String strSellerId = vtValue[1].substring(1);
		// Matching is enforced only when both ids are given; a null for either returns whatever is
		// stored.
		if (goodId != null && sellerId != null) {
			if (!strGoodId.equals(goodId) || !strSellerId.equals(sellerId)) {
				return null;
			}
		}
		
		PromotionInfo info = new PromotionInfo();
		info.goodsId = strGoodId;
		info.sellerId = strSellerId;
		info.title = vtValue[2].substring(1);
		info.type = vtValue[3].substring(1);
		info.startTime = vtValue[4].substring(1);
		info.endTime = vtValue[5].substring(1);
		return info;
	}
	
	public static void clearPromotion() {
		CacheUtil.removeValue(BUY_PROMOTION_INFO_KEY);
	}

	@Override
	public void release() {
		clearPromotion();
	}

}
