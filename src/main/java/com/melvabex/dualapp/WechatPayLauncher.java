/*
 * Starts a WeChat payment: it copies the server's prepared order fields from a PayRequestBean into
 * a PayReq and sends it through the shared IWXAPI held in ThirdSdkHolder.
 */
package com.melvabex.dualapp;

import android.app.Activity;

import com.melvabex.ggpay.bean.PayRequestBean;
import com.melvabex.ggpay.domesticpay.PayObserveManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class WechatPayLauncher {
    public static void pay(Activity activity, PayRequestBean bean) {
        IWXAPI api = ThirdSdkHolder.wxApi;
        PayReq req = new PayReq();
        req.appId = bean.appId;
        req.partnerId = bean.partnerId;
        req.prepayId = bean.prepayId;
        req.packageValue = bean.packageValue;
        req.nonceStr = bean.nonceStr;
        req.timeStamp = bean.timeStamp;
        req.sign = bean.sign;
        // WeChat answers through the app's WeChat callback; an order it does not take is not paid.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            // A missing WeChat app and a refused send both give PayObserveManager's observers -1;
            // isWXAppInstalled is checked first, so sendReq is never tried without the app.
            PayObserveManager.getInstance().notifyPayResult(-1);
        }
    }
}
