/*
 * Stand-in for the UnionPay SDK (com.unionpay.uppay.PayActivity), written for this project: only the members the app
 * calls, written from its callers. No UnionPay is here: it answers pay_result "cancel"; only a test that sets
 * payResultForTest gets another answer.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The UnionPay pay screen: it hands back its answer in the extra "pay_result" and closes. */
public class PayActivity extends Activity {

    /** Set by a test only: the pay_result answered instead of "cancel". */
    public static String payResultForTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = payResultForTest;
        Intent data = new Intent();
        data.putExtra("pay_result", result != null ? result : "cancel");
        setResult(RESULT_OK, data);
        finish();
    }
}
