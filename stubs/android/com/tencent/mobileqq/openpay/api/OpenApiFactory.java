// Stand-in for the QQ wallet pay SDK. Billing is not rebuilt: there is no QQ wallet, so no order is
// taken and nothing is paid. Only a test's own call to setPaid(true) makes the wallet take orders and
// answer them paid, through the app's callback scheme as the wallet would.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import java.util.HashSet;
import java.util.Set;

public class OpenApiFactory {
    private static boolean paid;
    /** Serial numbers of the orders taken and not yet answered. */
    private static final Set<String> PAID_ORDERS = new HashSet<>();

    public static void setPaid(boolean paid) {
        OpenApiFactory.paid = paid;
    }

    public static IOpenApi getInstance(final Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean execApi(PayApi api) {
                if (!paid) {
                    return false;
                }
                PAID_ORDERS.add(api.serialNumber);
                Intent answer = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(api.callbackScheme + "://pay?serialNumber=" + api.serialNumber));
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                Uri data = intent == null ? null : intent.getData();
                String serialNumber = data == null ? null : data.getQueryParameter("serialNumber");
                if (serialNumber == null) {
                    listener.onOpenResponse(null);
                    return false;
                }
                listener.onOpenResponse(new PayResponse(PAID_ORDERS.remove(serialNumber)));
                return true;
            }
        };
    }
}
