/*
 * Describes one payment request: which channel pays, for what event and order, the amount, and the
 * outcome code. It keeps these as public mutable fields on a Serializable object so the request
 * can be passed around whole. The PayChannel enum names each channel, and toChannelCode turns a
 * channel into its lowercase code string. The event strings and RechargeTarget say what the
 * payment is for. A new instance starts as an order payment with no channel and a success result.
 */
package com.telralor.stamp.pay;

import java.io.Serializable;

public class PayConfig implements Serializable{
	public enum PayChannel {
		EnPay_None,
		EnPay_UnionPay,     	//银联
		EnPay_AliPay,     		//支付宝
		EnPay_BalancePay,		//余额支付
		EnPay_WxPay,     		//微信支付
		EnPay_DepositPay,       //保证金支付
		EnPay_LockBalancePay,  	//锁定余额支付
		EnPay_AllBalancePay,	//完全余额支付
		EnPay_RechargeLock,		//充值锁定
	}
	
	/**
	 * Maps each channel to its code string. EnPay_None falls to the default branch and gives an
	 * empty string, and a null channel throws NullPointerException at the switch.
	 */
	public static String toChannelCode(PayChannel channel) {
		switch (channel) {
		case EnPay_WxPay:
			return "wxpay";
			
		case EnPay_AliPay:
			return "alipay";
			
		case EnPay_BalancePay:
			return "balancepay";
			
		case EnPay_UnionPay:
			return "upay";

		case EnPay_LockBalancePay:
			return "lock_balancepay";

		case EnPay_DepositPay:
			return "depositpay";
			
		case EnPay_AllBalancePay:
			return "all_balancepay";
		
		case EnPay_RechargeLock:
			return "recharge_lock";
			
		default:
			return "";
		}
	}

	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;

	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;

	public static int EVENT_NONE	= 0;
	
	public static String ORDER_PAY_EVENT	= "order_pay";
	public static String RECHARGE_LOCK_EVENT       = "recharge_lock";
	public static String RECHARGE_DEPOSIT_EVENT    = "recharge_deposit";
	public static String TIP_EVENT                 = "tip";

	public static int VALUE_3 = 3;
	public static int VALUE_4 = 4;
	public static int VALUE_5 = 5;
	public static String VALUE_6 = "6";
	public static int VALUE_7 = 7;
	public static int VALUE_8 = 8;
	public static int VALUE_9 = 9;
	public static int VALUE_10 = 10;
	
	public enum RechargeTarget {
		ENRechargeTarget_None,
		ENRechargeTarget_Balance,
		ENRechargeTarget_CommodityDeposit
	}
	
	// 支付参数配置
	public PayConfig() {}
	
	public int mode = FLAG_1;
	
	public int resultCode = PayResult.RESULT_SUCCESS;
	
	/**
	 * Stays EnPay_None until a channel is chosen, and toChannelCode gives an empty code for that
	 * value.
	 */
	public PayChannel channel = PayChannel.EnPay_None;
	
	public int status = 0;
	
	public String eventName = ORDER_PAY_EVENT;
	
	public RechargeTarget rechargeTarget = RechargeTarget.ENRechargeTarget_None;
	
	public String orderNo = "";
	
	public String orderTitle = "";
	
	public String orderBody = "";  
	
	public String orderExtra = "";  
	
	public float amount = 0;
	
	public String remark = "";
}
