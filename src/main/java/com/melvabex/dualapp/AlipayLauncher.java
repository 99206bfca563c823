/*
 * Starts a payment from the request's order string on a new thread and reports exactly one result
 * code to PayObserveManager when the call returns.
 */
package com.melvabex.dualapp;

import android.app.Activity;
import android.text.TextUtils;

import com.melvabex.ggpay.bean.PayRequestBean;
import com.melvabex.ggpay.domesticpay.PayObserveManager;

import java.util.Map;

public class AlipayLauncher {
    public static void pay(Activity activity, PayRequestBean bean) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // Both codes default to -1, so an empty orderInfo or an unparsable resultStatus
                // still reports -1.
                int payCode = -1;
                int checkCode = -1;
                if (!TextUtils.isEmpty(bean.orderInfo)) {
                    com.alipay.sdk.app.b alipay = new com.alipay.sdk.app.b(activity);
                    Map<String, String> result = alipay.b(bean.orderInfo, true);
                    try {
                        // A missing or non-numeric resultStatus throws here and leaves checkCode
                        // at -1.
                        checkCode = Integer.valueOf(result.get("resultStatus"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    String memo = result.get("memo");
                }
                // Only status 9000 maps to success code 0; every other status reports -1.
                if (checkCode == 9000) {
                    payCode = 0;
                }
                PayObserveManager.getInstance().notifyPayResult(payCode);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }
}
