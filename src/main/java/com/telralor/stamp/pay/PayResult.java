/*
 * Carries the outcome of a payment between screens as three Intent extras: writeToIntent stores
 * the event, result code and detail, and fromIntent reads them back into a PayResult.
 */
package com.telralor.stamp.pay;

import android.content.Intent;

public class PayResult {
	public static int RESULT_SUCCESS = 0;
	public static int RESULT_FAILURE = 1;
	public static int RESULT_CANCEL = -1;

	public String event = "";
	
	public int result = RESULT_SUCCESS;
	
	public String detail = "";
	
	public static void writeToIntent(Intent data, String event, int result, String strDetail) {
		data.putExtra("pay_event", event);
		data.putExtra("pay_result", result);
		
		// A null detail is stored as an empty string, so the pay_detail extra always holds a
		// string.
		if (strDetail == null) {
			strDetail = "";
		}
		data.putExtra("pay_detail", strDetail);
	}
	
	/**
	 * A null intent yields a success result with an empty event and detail. The default for a
	 * missing pay_result is also success.
	 */
	public static PayResult fromIntent(Intent data) {
		PayResult result = new PayResult();
		
		if (data != null) {
			result.event = data.getStringExtra("pay_event");
			result.result = data.getIntExtra("pay_result", RESULT_SUCCESS);
			result.detail = data.getStringExtra("pay_detail");
			
			// An empty or missing detail gets a default text: the cancel text for RESULT_CANCEL,
			// and the failure text for every other code, success included.
			if (result.detail == null || result.detail.length() == 0) {
				if (result.result == RESULT_CANCEL) {
					result.detail = "支付取消";
				} else {
					result.detail = "支付失败!";
				}
			}
		}
		
		return result;
	}
	
}
