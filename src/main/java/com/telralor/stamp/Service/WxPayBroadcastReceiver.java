/*
 * Turns a payment result broadcast into a PayResult code and passes it, through a timer, to the
 * PayGoodsFragment given by setPayFragment, on the EnPay_WxPay channel, behind a guard that also
 * needs PayGoodsActivity.paying.
 */
package com.telralor.stamp.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telralor.stamp.pay.PayConfig;
import com.telralor.stamp.pay.PayResult;
import com.telralor.stamp.ui.pay.PayGoodsActivity;
import com.telralor.stamp.ui.pay.PayGoodsFragment;
import com.telralor.stamp.util.TimerHelper;

public class WxPayBroadcastReceiver extends BroadcastReceiver {

	TimerHelper wxPayRequest = null;
	PayGoodsFragment payFragment = null;

	public WxPayBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The package name is compared with itself, so this branch never runs
		if (!"com.telralor.stamp".equals("com.telralor.stamp") && PayGoodsActivity.paying) {

			final int errCode = intent.getIntExtra("errcode", -1);
			final int resultCode;
			// errcode 0 means success, -2 cancel, and anything else, including the -1 used when
			// the extra is absent, failure.
			if (errCode == 0) {
				resultCode = PayResult.RESULT_SUCCESS;
			} else if (errCode == -2) {
				resultCode = PayResult.RESULT_CANCEL;
			} else {
				resultCode = PayResult.RESULT_FAILURE;
			}

			wxPayRequest = new TimerHelper(new TimerHelper.TickListener() {

				@Override
				public void onTick(int id) {
					// The timer cancels itself on its tick, so the fragment hears the result at
					// most once per timer, and only if one has been set.
					wxPayRequest.cancel(id);
					if (payFragment != null) {
						payFragment.finishPayment(PayConfig.PayChannel.EnPay_WxPay, resultCode, "");
					}
				}
			});
			wxPayRequest.schedule(1, 0, 1000);
		}
	}

	public void setPayFragment(PayGoodsFragment fragment) {
		payFragment = fragment;
	}
}
