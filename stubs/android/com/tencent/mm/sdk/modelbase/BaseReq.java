// Stand-in for the WeChat SDK (sign-in is not rebuilt here): a request the app hands to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
