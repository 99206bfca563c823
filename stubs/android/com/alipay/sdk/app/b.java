// Stand-in for the Alipay SDK's pay call (an obfuscated name). Billing is not rebuilt: every order
// answers not paid. Only a test's own call to setPaid(true) makes orders answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class b {
    private static boolean paid;

    public static void setPaid(boolean paid) {
        b.paid = paid;
    }

    public b(Activity activity) {
    }

    /** Pays the order; the answer holds "resultStatus" (9000 = paid) and "memo". */
    public Map<String, String> b(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "4000");
        result.put("memo", paid ? "" : "未支付");
        return result;
    }
}
