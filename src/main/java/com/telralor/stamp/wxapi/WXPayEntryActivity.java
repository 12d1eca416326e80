/*
 * Receives WeChat's callback intents and hands them to the SDK, which calls onResp with the
 * payment result. onResp turns a pay response into a PayConfig and sends it back to
 * PayGoodsActivity, and then this activity finishes.
 */
package com.telralor.stamp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telralor.stamp.pay.PayConfig;
import com.telralor.stamp.pay.PayResult;
import com.telralor.stamp.ui.pay.PayGoodsActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers a payment here. The result goes back to the waiting PayGoodsActivity as a
 * PayConfig with mode 2 (errCode 0 success, -2 cancel, else failure).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so getIntent returns it, then lets the SDK read it as onCreate
		// does.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			PayConfig result = new PayConfig();
			// Sets the mode and channel that PayGoodsActivity receives along with the result code.
			result.mode = PayConfig.FLAG_2;
			result.channel = PayConfig.PayChannel.EnPay_WxPay;
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				result.resultCode = PayResult.RESULT_SUCCESS;
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				result.resultCode = PayResult.RESULT_CANCEL;
			} else {
				result.resultCode = PayResult.RESULT_FAILURE;
			}

			Intent intent = new Intent(this, PayGoodsActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to a PayGoodsActivity already in the task,
			// removing the activities above it, and delivers the intent to it through onNewIntent
			// instead of creating a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(PayGoodsActivity.PAY_DATA_KEY, result);
			startActivity(intent);
		}
		// Finishes for any response type, so this activity never stays on screen.
		finish();
	}
}
