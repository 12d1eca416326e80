/*
 * Runs an Alipay payment on a worker thread and turns the SDK's result status into a PayResult
 * code, which it reports through the owning PayGoodsFragment. pay starts a thread that blocks in
 * PayTask.pay. If the fragment's view still exists, that thread posts the raw result string to a
 * Handler. handleMessage parses the string with AliPayResult and calls finishPayment once for each
 * result message.
 */
package com.telralor.stamp.ui.pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.pay.PayConfig;
import com.telralor.stamp.pay.PayResult;

public class AliPayHelper {
	private static final int MSG_PAY_RESULT = 1;
	private static final int MSG_SHOW_TOAST = 2;

	/**
	 * Supplies the activity handed to PayTask and receives every result through finishPayment.
	 */
	PayGoodsFragment fragment = null;

	public AliPayHelper(PayGoodsFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(final String amount, final String payUrl, final String callbackUrl) {

		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(fragment.getActivity());
				// Blocks this worker thread until the Alipay flow returns its raw result string.
				String ret = alipay.pay(payUrl, true);

				// Skips delivery once the fragment's view is gone, so finishPayment is not called
				// on a torn-down fragment.
				if (AliPayHelper.this.fragment.isViewCreated()) {
					Message msg = new Message();
					msg.what = MSG_PAY_RESULT;
					msg.obj = ret;
					handler.sendMessage(msg);
				}
			}
		};

		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs this helper, and messages from the pay thread are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAY_RESULT: {
				AliPayResult payResult = new AliPayResult((String) msg.obj);

				payResult.parseResult();

				String resultStatus = payResult.getResultStatus();

				// resultStatus 为 "9000" 表示支付成功
				boolean bSuccess = TextUtils.equals(resultStatus, "9000");
				if (bSuccess) {
					fragment.finishPayment(PayConfig.PayChannel.EnPay_AliPay, PayResult.RESULT_SUCCESS, "");
				} else {
					String tips = "";

					// Status "8000" is still reported as RESULT_SUCCESS, only with a tip text
					// attached, so the caller finishes as paid.
					boolean bConfirm = TextUtils.equals(resultStatus, "8000");
					if (bConfirm) {
						tips = tips + "支付结果确认中";
						fragment.finishPayment(PayConfig.PayChannel.EnPay_AliPay, PayResult.RESULT_SUCCESS, tips);
					} else {
						boolean bCancel = TextUtils.equals(resultStatus, "6001");
						if (bCancel) {
							fragment.finishPayment(PayConfig.PayChannel.EnPay_AliPay, PayResult.RESULT_CANCEL, "");
						} else {
							// Any other status, including null or empty, is a failure; a non-empty
							// status string itself becomes the result message.
							tips = "";

							if (null != resultStatus && resultStatus.length() > 0) {
								tips = tips + resultStatus;
							}
							fragment.finishPayment(PayConfig.PayChannel.EnPay_AliPay, PayResult.RESULT_FAILURE, tips);
						}
					}
				}
				break;
			}
			case MSG_SHOW_TOAST: {
				ToastUtil.showToast(fragment.getActivity(), "" + msg.obj);
			}
				break;
			default: {
				break;
			}
			}
		};
	};
}
