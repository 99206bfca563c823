/*
 * Holds process-wide payment settings, the WeChat app id and the default channel, each replaceable
 * at runtime through its static setter.
 */
package com.melvabex.dualapp;

public class PayConfig {

    //微信支付需要
    public static String wechatAppId = "YOUR_WECHAT_APP_ID";

    //默认支付渠道
    public static String defaultPayChannel = "qq";

    public static void setWechatAppId(String wechatAppId) {
        PayConfig.wechatAppId = wechatAppId;
    }

    public static void setDefaultPayChannel(String defaultPayChannel) {
        PayConfig.defaultPayChannel = defaultPayChannel;
    }
}
