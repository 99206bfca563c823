/*
 * Static fields are set in order when the class is first loaded, so qqAppId is ready before
 * tencent is made, and MyApp.getApp() must already be set by then.
 */
package com.melvabex.dualapp;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * The app's one WeChat and one QQ handle, made on first use; login and share read them.
 */
public class ThirdSdkHolder {
    public static String qqAppId = "YOUR_QQ_APP_ID";

    public static IWXAPI wxApi = WXAPIFactory.createWXAPI(MyApp.getApp(), PayConfig.wechatAppId);
    public static Tencent tencent = Tencent.createInstance(qqAppId, MyApp.getApp());
}
