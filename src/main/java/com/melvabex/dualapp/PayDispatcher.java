/*
 * Builds a PayRequestBean from a payment type and a Bundle of fields, then hands it to the
 * launcher for that platform. startPay copies the platform-specific fields, and dispatchByPlatform
 * switches on payPlatform to pick the launcher. Any exception thrown while building or dispatching
 * is reported to PayObserveManager as -2. Launchers that run asynchronously report their own
 * results later.
 */
package com.melvabex.dualapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvabex.ggpay.bean.PayRequestBean;
import com.melvabex.ggpay.domesticpay.PayObserveManager;

import java.util.Map;

public class PayDispatcher {


    /**
     * An unmatched platform string does nothing, so no result is reported at all; a null
     * payPlatform makes the string switch throw, which startPay turns into -2.
     */
    private static void dispatchByPlatform(Activity activity, PayRequestBean bean) {
        switch (bean.payPlatform) {
            case "alipay":
                AlipayLauncher.pay(activity, bean);
                break;
            case "qq":
                QqPayLauncher.pay(activity, bean);
                break;
            case "wechat":
                WechatPayLauncher.pay(activity, bean);
                break;
            default:
                break;
        }
    }


    /**
     * A null bundle for a recognised payType throws inside the try block and is reported as -2.
     */
    public static void startPay(final Activity activity, final String payType, Bundle bundle, Map hashMap) {

        boolean isError = false;
        try {
            PayRequestBean payRequestBean = new PayRequestBean();
            if (TextUtils.equals("alipay", payType)) {

                payRequestBean.orderInfo = bundle.getString("orderInfo");
                payRequestBean.payPlatform = "alipay";

            } else if (TextUtils.equals("qq", payType)) {
                payRequestBean.appId = bundle.getString("appId");
                // The serial number is current milliseconds while timeStamp is whole seconds; for
                // example, 1700000000123 ms gives serial 1700000000123 and timeStamp 1700000000.
                payRequestBean.serialNumber = String.valueOf(System.currentTimeMillis());
                // The callback scheme is "qwallet" followed by the appId, so appId 12345 gives
                // qwallet12345, and a missing appId gives qwalletnull.
                payRequestBean.callbackScheme = "qwallet" + bundle.getString("appId");
                payRequestBean.tokenId = bundle.getString("tokenId");
                payRequestBean.pubAcc = bundle.getString("pubAcc");
                payRequestBean.pubAccHint = "";
                payRequestBean.nonce = bundle.getString("nonce");
                payRequestBean.bargainorId = bundle.getString("bargainorId");
                payRequestBean.sig = bundle.getString("sig");
                payRequestBean.sigType = "HMAC-SHA1";
                payRequestBean.timeStamp = String.valueOf((System.currentTimeMillis() / 1000));
                payRequestBean.payPlatform = "qq";
            } else if (TextUtils.equals("wechat", payType)) {
                // Unlike QQ, WeChat takes its timeStamp and nonce straight from the bundle, with
                // nothing generated locally.
                payRequestBean.appId = bundle.getString("appId");
                payRequestBean.prepayId = bundle.getString("prepayId");
                payRequestBean.partnerId = bundle.getString("partnerId");
                payRequestBean.packageValue = bundle.getString("packageValue");
                payRequestBean.nonceStr = bundle.getString("nonceStr");
                payRequestBean.timeStamp = bundle.getString("timeStamp");
                payRequestBean.sign = bundle.getString("sign");
                payRequestBean.payPlatform = "wechat";
            }
            dispatchByPlatform(activity, payRequestBean);
        } catch (Exception e) {
            isError = true;
        }finally {
            // -2 is sent only when building or dispatching threw; when no exception occurs,
            // nothing is reported from here.
            if(isError){
                PayObserveManager.getInstance().notifyPayResult(-2);
            }
        }

    }
}
