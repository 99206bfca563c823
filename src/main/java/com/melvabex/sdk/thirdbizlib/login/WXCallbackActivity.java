/*
 * Receives the intent WeChat starts it with and passes it to the shared wxApi, which calls back
 * onReq or onResp on this activity. A SendAuth.Resp goes to AuthCallbackHolder's result path and
 * any other reply to its error path. Each of these paths ends by finishing the screen.
 */
package com.melvabex.sdk.thirdbizlib.login;

import android.app.Activity;
import android.os.Bundle;

import com.melvabex.dualapp.ThirdSdkHolder;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Started by the WeChat app with its reply: a sign-in reply goes to AuthCallbackHolder, then the
 * screen closes.
 */
public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A false return means the intent was not handled, so the screen closes here instead of
        // waiting for a callback.
        if (!ThirdSdkHolder.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a SendAuth.Resp counts as a sign-in result; every other reply type is reported
        // through the error path.
        if (resp instanceof SendAuth.Resp) {
            AuthCallbackHolder.dispatchAuthResult(resp);
        } else {
            AuthCallbackHolder.dispatchAuthError(resp);
        }
        finish();
    }
}
