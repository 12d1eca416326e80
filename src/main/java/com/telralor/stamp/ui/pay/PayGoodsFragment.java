/*
 * Drives one payment inside PayGoodsActivity. It asks the server for a pay number, then either
 * finishes at once for balance-style channels or hands the returned pay_data to the UnionPay,
 * Alipay or WeChat SDK. setPayData must be called before anything else, because it fires the
 * server request immediately. Outcomes are reported through finishPayment, which stores the result
 * in the host activity and finishes it. UnionPay results come back through the activity's
 * ResultHandler hook into onActivityResult, and Alipay results come back through AliPayHelper.
 */
package com.telralor.stamp.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.Service.WxPayBroadcastReceiver;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.pay.PayConfig;
import com.telralor.stamp.pay.PayResult;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.util.TextFormat;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.openapi.WxPayContext;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;

public class PayGoodsFragment extends FragmentRoot {
	/**
	 * Request code matched in onActivityResult to recognise the UnionPay result.
	 */
	public final static int UNION_PAY_REQUEST_CODE = 10;

	public final static int PAY_MODE_2 = 2;

	public final static int PAY_MODE_3 = 3;

	public final static int PAY_MODE_4 = 4;

	public final static int PAY_MODE_5 = 5;

	public final static int PAY_MODE_6 = 6;

	public final static int PAY_MODE_7 = 7;

	View rootView;

	IWXAPI wxApi = null;
	WxPayBroadcastReceiver payReceiver = null;
	PayConfig payData = null;
	/**
	 * Set to true when an SDK flow is launched and cleared by finishPayment.
	 */
	boolean paymentInProgress = false;

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.null_view, null);
		return rootView;
	}

	public void setPayData(PayConfig payData) {
		this.payData = payData;

		// Starts the network request right away, so payData must be fully filled in before this
		// call.
		requestPayNo();
	}

	private void requestPayNo() {
		String payment = PayConfig.toChannelCode(payData.channel);
		String subPayment = "";
		// Status values 1 to 4 select a secondary payment code (deposit, balance, locked balance,
		// all balance); any other value sends an empty sub_payment.
		if (payData.status == 1) {
			subPayment = PayConfig.toChannelCode(PayConfig.PayChannel.EnPay_DepositPay);
		} else if (payData.status == 2) {
			subPayment = PayConfig.toChannelCode(PayConfig.PayChannel.EnPay_BalancePay);
		} else if (payData.status == 3) {
			subPayment = PayConfig.toChannelCode(PayConfig.PayChannel.EnPay_LockBalancePay);
		} else if (payData.status == 4) {
			subPayment = PayConfig.toChannelCode(PayConfig.PayChannel.EnPay_AllBalancePay);
		}

		String url = String.format("%s/pay/get_pay_no", ApiRequest.apiHost);
		ApiRequest request = new ApiRequest(url, 1);
		request.addParam("groupno", payData.orderNo);
		request.addParam("order_id", payData.orderTitle);
		// A null body is sent as an empty string.
		request.addParam("order_title", payData.orderBody == null ? "" : payData.orderBody);
		request.addParam("payment", payment);
		request.addParam("sub_payment", subPayment);
		request.addParam("amount", TextFormat.formatMoney(payData.amount, false));
		request.addParam("type", "" + payData.eventName);
		// A recharge-lock event adds deposit=1 only when the target is the commodity deposit; a
		// tip event sends remark as tipreason.
		if (payData.eventName.equals(PayConfig.RECHARGE_LOCK_EVENT)) {
			if (payData.rechargeTarget == PayConfig.RechargeTarget.ENRechargeTarget_CommodityDeposit) {
				request.addParam("deposit", "1");
			}
		} else if (payData.eventName.equals(PayConfig.TIP_EVENT)) {
			request.addParam("tipreason", payData.remark);
		}
		request.get(new ApiRequest.ApiCallback() {
			@Override
			public boolean checkStatus() {
				// Gives ApiRequest whether this fragment's view still exists.
				return PayGoodsFragment.this.isViewCreated();
			}

			@Override
			public void onResult(Object rsp, String method, JSONObject json, boolean isSuccess) {
				if (isSuccess) {
					// Balance-style channels need no external SDK: a successful server reply
					// already means paid, so the screen finishes here.
					if (payData.channel == PayConfig.PayChannel.EnPay_BalancePay || payData.channel == PayConfig.PayChannel.EnPay_DepositPay || payData.channel == PayConfig.PayChannel.EnPay_LockBalancePay
							|| payData.channel == PayConfig.PayChannel.EnPay_AllBalancePay) {
						finishPayment(payData.channel, PayResult.RESULT_SUCCESS, "");
					}

					// External channels get their SDK parameters from pay_data; without it no SDK
					// is launched here.
					JSONObject jsonData = (JSONObject) json.opt("pay_data");
					if (jsonData != null) {
						launchPayment(jsonData, payData.channel);
					}
				} else {
					// On failure the server's message, or an empty string, becomes the result
					// message.
					String errmsg = ApiRequest.getMessage(json, method, "");

					finishPayment(payData.channel, PayResult.RESULT_FAILURE, errmsg);
				}
			}
		});
	}

	boolean launchPayment(JSONObject paydata, PayConfig.PayChannel channel) {
		boolean bRet = true;
		// payNo and groupNo fall back to empty strings when the keys are absent.
		String payNo = JsonUtil.getString(paydata, "payno", "");
		String groupNo = JsonUtil.getString(paydata, "groupno", "");

		switch (channel) {
		case EnPay_UnionPay: {
			paymentInProgress = true;
			// payNo is handed to UnionPay as the transaction number.
			launchUnionPay(payNo, groupNo);
		}
			break;

		case EnPay_AliPay: {
			paymentInProgress = true;
			String aliPayCallbackUrl = JsonUtil.getString(paydata, "alipay_callback_url");
			String aliPayUrl = JsonUtil.getString(paydata, "alipay_url");

			// Alipay gets the server-built alipay_url order string; AliPayHelper reports the
			// outcome on its own.
			launchAliPay(payNo, aliPayUrl, aliPayCallbackUrl);
		}
			break;

		case EnPay_WxPay: {
			paymentInProgress = true;

			// Fields are copied one-to-one from pay_data keys into the WeChat PayReq; only a
			// failed send finishes the payment here.
			PayReq req = new PayReq();
			req.appId = JsonUtil.getString(paydata, "appid");
			req.partnerId = JsonUtil.getString(paydata, "partnerid");
			req.prepayId = JsonUtil.getString(paydata, "prepayid");
			req.packageValue = JsonUtil.getString(paydata, "package");
			req.nonceStr = JsonUtil.getString(paydata, "noncestr");
			req.timeStamp = JsonUtil.getString(paydata, "timestamp");
			req.sign = JsonUtil.getString(paydata, "sign");
			bRet = sendWeChatRequest(req);
			if (bRet == false)
				finishPayment(channel, PayResult.RESULT_FAILURE, "调用微信支付失败!");
		}
			break;

		// Any channel not handled above fails with a fixed message and returns false.
		default:
			bRet = false;
			finishPayment(channel, PayResult.RESULT_FAILURE, "暂时不支持该支付");
			break;
		}

		return bRet;
	}

	private boolean sendWeChatRequest(PayReq req) {
		Context ctx = getContext();
		if (!"com.telralor.stamp".equals("com.telralor.stamp")) {
			if (payReceiver == null) {
				payReceiver = new WxPayBroadcastReceiver();
				payReceiver.setPayFragment(this);

				IntentFilter filter = new IntentFilter();
				filter.addAction("com.telralor.stamp.wxapi.WXPayEntryActivity");
				getActivity().registerReceiver(payReceiver, filter);
			}

			WxPayContext pay = new WxPayContext();
			ctx = pay;
			pay.mCtx = getContext();
		}

		// The IWXAPI is created and registered once, then reused for later requests from this
		// fragment.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(ctx, "", false);
			wxApi.registerApp("");
		}

		// sendReq only tells whether the request was handed to WeChat, not whether the payment
		// succeeded.
		boolean bRet = wxApi.sendReq(req);
		return bRet;
	}

	void launchUnionPay(String tn, String mode) {
		final PayGoodsActivity activity = ((PayGoodsActivity) this.getActivity());
		// Installs a one-shot hook on the host activity: the next activity result is forwarded to
		// this fragment's onActivityResult, and the hook then removes itself.
		activity.setResultHandler(new PayGoodsActivity.ResultHandler() {
			@Override
			public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
				PayGoodsFragment.this.onActivityResult(requestCode, resultCode, data);
				activity.clearResultHandler(this);
				return false;
			}
		});

		// Starts the UnionPay payment activity with tn as the transaction number.
		UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class, null, null, tn, "");
	}

	void launchAliPay(String amount, String AliPayUrl, String callbackUrl) {
		AliPayHelper alipay = new AliPayHelper(this);
		alipay.pay(amount, AliPayUrl, callbackUrl);
	}

	@Override
	public void onFragmentEvent(int event) {
	}

	@Override
	public void onDestroyView() {
		// Unregisters only when a receiver was registered; nulling the field afterwards keeps a
		// later call from unregistering it twice.
		if (payReceiver != null) {
			getActivity().unregisterReceiver(payReceiver);
		}
		payReceiver = null;
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results under UNION_PAY_REQUEST_CODE are handled, and a null intent produces no
		// result.
		if (requestCode == UNION_PAY_REQUEST_CODE) {
			if (data != null) {
				data.toString();
				String payResult = data.getStringExtra("pay_result");
				// "success" and "fail", in any letter case, map to success and failure; any other
				// pay_result value counts as a cancel.
				if (payResult.equalsIgnoreCase("success")) {
					finishPayment(PayConfig.PayChannel.EnPay_UnionPay, PayResult.RESULT_SUCCESS, "");
				} else if (payResult.equalsIgnoreCase("fail")) {
					finishPayment(PayConfig.PayChannel.EnPay_UnionPay, PayResult.RESULT_FAILURE, "");
				} else {
					finishPayment(PayConfig.PayChannel.EnPay_UnionPay, PayResult.RESULT_CANCEL, "");
				}
			}
		}
	}

	public void finishPayment(final PayConfig.PayChannel channel, int resultCode, String resultMsg) {
		paymentInProgress = false;

		// The host must be PayGoodsActivity for this cast; finishing it returns the stored result
		// to whoever launched it.
		PayGoodsActivity root = (PayGoodsActivity) this.getActivity();
		root.setPayResult(resultCode, resultMsg);
		root.finish();
	}
}
