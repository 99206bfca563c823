// Stand-in for the QQ wallet pay SDK: billing is not rebuilt (see OpenApiFactory).
package com.tencent.mobileqq.openpay.data.pay;

/** One QQ wallet order. */
public class PayApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public String timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;
}
