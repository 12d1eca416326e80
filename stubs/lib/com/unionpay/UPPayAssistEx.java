/*
 * Stand-in for the UnionPay SDK (com.unionpay.UPPayAssistEx), written for this project: only the members the app
 * calls, written from its callers. No UnionPay is here: the pay activity answers "cancel".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/** Starts the UnionPay pay activity for an order (tn); its answer comes back with request code 10. */
public class UPPayAssistEx {

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                    String orderInfo, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, 10);
        return 0;
    }
}
