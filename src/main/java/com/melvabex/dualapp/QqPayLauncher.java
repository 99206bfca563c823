/*
 * Copies the payment fields of a PayRequestBean one to one into a QQ PayApi request. It then hands
 * the request to the QQ open API instance made for the bean's appId.
 */
package com.melvabex.dualapp;

import android.app.Activity;

import com.melvabex.ggpay.bean.PayRequestBean;
import com.melvabex.ggpay.domesticpay.PayObserveManager;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class QqPayLauncher {
    public static void pay(Activity activity, PayRequestBean bean) {
        PayApi api = new PayApi();
        api.appId = bean.appId;
        api.serialNumber = bean.serialNumber;
        api.callbackScheme = bean.callbackScheme;
        api.tokenId = bean.tokenId;
        api.pubAcc = bean.pubAcc;
        api.pubAccHint = bean.pubAccHint;
        api.nonce = bean.nonce;
        api.timeStamp = bean.timeStamp;
        api.bargainorId = bean.bargainorId;
        api.sig = bean.sig;
        api.sigType = bean.sigType;
        IOpenApi openApi = OpenApiFactory.getInstance(activity, bean.appId);
        // QQ wallet answers through QQPayCallbackActivity; an order it does not take is not paid.
        if (!openApi.execApi(api)) {
            // Listeners on PayObserveManager hear -1 at once; when execApi returns true, nothing
            // is reported from here.
            PayObserveManager.getInstance().notifyPayResult(-1);
        }
    }
}
