/*
 * Hosts a single PayGoodsFragment that performs one payment and turns its outcome into an activity
 * result. start packs a PayConfig into the intent and launches this activity from a fragment, an
 * activity or the application context. createContentFragment builds the fragment only when the
 * config's mode is 1; otherwise it finishes at once. The fragment reports through setPayResult and
 * then finish, which writes the PayResult into the returned intent and logs a cancel to the server
 * unless one was already logged. onNewIntent lets a later launch with mode 2 feed a result into
 * the running fragment, and the result and back hooks let the fragment intercept those callbacks.
 */
package com.telralor.stamp.ui.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telralor.stamp.GameApp;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.NoTitlebarActivityRoot;
import com.telralor.stamp.pay.PayConfig;
import com.telralor.stamp.pay.PayResult;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.component.ConfirmDialog;
import com.telralor.stamp.util.ResultListener;

public class PayGoodsActivity extends NoTitlebarActivityRoot {
	public static final String PAY_DATA_KEY = "PAYDATAKEY";

	/**
	 * Static, so it is shared across instances: set to true while a mode-1 payment screen is alive
	 * and cleared in finish.
	 */
	public static boolean paying = false;

	public static void start(Activity currentActivity, Fragment currentFragment, PayConfig payData, boolean waitResult) {
		Intent i = new Intent();
		// Picks a context in this order: the given activity, then the fragment's activity, then
		// the application instance, so the intent can always be built.
		Context ctx = currentActivity;
		if (ctx == null && currentFragment != null) {
			ctx = currentFragment.getActivity();
		}
		if (ctx == null) {
			ctx = GameApp.getInstance();
		}

		i.setClass(ctx, PayGoodsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(PAY_DATA_KEY, payData);
		i.putExtras(bundle);

		// With waitResult the caller receives the result under request code 260; if both fragment
		// and activity are null, this branch starts nothing.
		if (waitResult) {
			if (currentFragment != null) {
				currentFragment.startActivityForResult(i, 260);
			} else if (currentActivity != null) {
				currentActivity.startActivityForResult(i, 260);
			}
		} else {
			if (currentFragment != null) {
				currentFragment.startActivity(i);
			} else if (currentActivity != null) {
				currentActivity.startActivity(i);
			} else {
				// Only the application context is left here, and starting an activity from a
				// non-activity context needs a new task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(i);
			}
		}
	}

	PayConfig payData;
	/**
	 * Defaults to cancel, so closing before the fragment reports anything counts as a
	 * cancellation.
	 */
	int payResult = PayResult.RESULT_CANCEL;
	String resultMessage = "";
	PayGoodsFragment fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.getTaskId();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createContentFragment() {
		this.findViewById(R.id.fragmentContainer).setBackgroundColor(Color.TRANSPARENT);

		payData = (PayConfig) getIntent().getSerializableExtra(PAY_DATA_KEY);
		// Only mode 1 starts a payment; any other mode closes the screen and returns no fragment.
		if (payData.mode == 1) {
			paying = true;
		} else {
			finish();
			return null;
		}

		fragment = new PayGoodsFragment();
		fragment.setPayData(this.payData);
		return fragment;
	}

	public void setPayResult(int result, String message) {
		payResult = result;
		resultMessage = message;
	}

	public interface ResultHandler {
		public boolean handleActivityResult(int requestCode, int resultCode, Intent data);
	}

	private ResultHandler resultHandler;

	public void setResultHandler(ResultHandler handler) {
		resultHandler = handler;
	}

	/**
	 * Clears the hook whichever handler is passed.
	 */
	public void clearResultHandler(ResultHandler handler) {
		resultHandler = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultHandler != null) {
			// The boolean the handler returns does not change what happens here.
			if (resultHandler.handleActivityResult(requestCode, resultCode, data)) {
			}
		}
	}

	public interface BackHandler {
		public boolean handleBack();
	}

	private BackHandler backHandler;

	public void setBackHandler(BackHandler handler) {
		backHandler = handler;
	}

	public void clearBackHandler(BackHandler handler) {
		backHandler = null;
	}

	@Override
	public void onBackPressed() {
		if (backHandler != null) {
			// A handler returning true consumes the back press; false falls through to the default
			// behaviour.
			if (!backHandler.handleBack()) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		// Order matters: sendResult must set the result before super.finish delivers it to the
		// caller.
		this.paying = false;
		this.sendResult();
		super.finish();
	}

	private void sendResult() {
		Intent intent = new Intent();

		PayResult.writeToIntent(intent, payData.eventName, payResult, resultMessage);
		// Only RESULT_SUCCESS maps to RESULT_OK; failure and cancel both give RESULT_CANCELED, so
		// callers read the PayResult from the intent to tell them apart.
		setResult(payResult == PayResult.RESULT_SUCCESS ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);

		// cancelHandled stops a cancel from being reported twice when handlePayResult already ran
		// for it.
		if (payResult == PayResult.RESULT_CANCEL && !cancelHandled) {
			handlePayResult(PayConfig.PayChannel.EnPay_None, payData.amount, payResult);
		}
	}

	private boolean cancelHandled = false;

	public void handlePayResult(PayConfig.PayChannel channel, float amount, int result) {
		if (result == PayResult.RESULT_CANCEL) {
			cancelHandled = true;
		}

		// Only the None, UnionPay and Alipay channels are reported; is_cancel tells a cancellation
		// from other results.
		if (channel == PayConfig.PayChannel.EnPay_None || channel == PayConfig.PayChannel.EnPay_UnionPay || channel == PayConfig.PayChannel.EnPay_AliPay) {
			reportPayFailure(payData.orderNo, PayConfig.toChannelCode(channel), "" + amount, result == PayResult.RESULT_CANCEL);
		}
	}

	// 上报支付失败的订单信息
	public static void reportPayFailure(String orderno, String payment, String amount, boolean isCancel) {
		// GET to the log endpoint on apiHost with a null listener, so no response is handled.
		String url = String.format("%s/applog/log_pay_fail", ApiRequest.apiHost);
		ApiRequest request = new ApiRequest(url, 1);
		request.addParam("orderno", orderno);
		request.addParam("payment", payment);
		request.addParam("amount", amount);
		request.addParam("is_cancel", isCancel ? "1" : "0");
		request.get((ResultListener) null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the newest intent.
		setIntent(intent);

		PayConfig result = (PayConfig) intent.getSerializableExtra(PAY_DATA_KEY);
		if (result != null) {
			// Mode 2 carries a finished channel and result code into the already running fragment,
			// which then closes this activity through finishPayment.
			if (result.mode == 2) {
				fragment.finishPayment(result.channel, result.resultCode, "");
			}
		}
	}

	/**
	 * Returns true when the installer reports the helper present; otherwise it shows a confirm
	 * dialog anchored on the view, whose confirm starts installWxHelper, and returns false so the
	 * caller does not go on.
	 */
	public static boolean ensureWeChatInstalled(final Context context, View anchor) {
		final WxHelperInstaller installer = new WxHelperInstaller(context);
		if (!installer.isWxInstalled()) {
			ConfirmDialog dlg = new ConfirmDialog(context, "需要先安装微信支付助手才能支付,\n是否继续?", new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onConfirm() {
					installer.installWxHelper();
				}

				@Override
				public void onCancel() {
				}
			});
			dlg.show(anchor);
			return false;
		}
		return true;
	}

}
