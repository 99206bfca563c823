/*
 * A plain mutable holder of public String fields with no logic; every field stays null until it is
 * assigned.
 */
package com.melvabex.ggpay.bean;

/**
 * One order, as PayDispatcher fills it from the caller's extras for one platform.
 */
public class PayRequestBean {
    public String payPlatform;
    public String orderInfo;
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public String bargainorId;
    public String sig;
    public String sigType;
    public String timeStamp;
    public String prepayId;
    public String partnerId;
    public String packageValue;
    public String nonceStr;
    public String sign;
}
