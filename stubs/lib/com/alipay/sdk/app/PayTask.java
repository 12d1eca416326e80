/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), written for this project: only the members the app
 * calls, written from its callers. No Alipay is here: it answers unpaid (user cancelled, 6001); only a test
 * that sets resultForTest gets another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/** Pays an order string through Alipay; here it answers unpaid. */
public class PayTask {

    /** Set by a test only: the answer pay() gives instead of the unpaid one. */
    public static String resultForTest;

    public PayTask(Activity activity) {
    }

    /**
     * Ignores orderInfo and opens no Alipay, unlike the SDK, which runs the payment.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String result = resultForTest;
        return result != null ? result : "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
