// Stand-in for the WeChat SDK (only what payment uses): there is no WeChat here, see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands the request to WeChat; false when it is not taken. */
    boolean sendReq(BaseReq req);
}
