package com.melvabex.dualapp.wxapi;

import com.melvabex.sdk.thirdbizlib.login.WXCallbackActivity;

/**
 * @className: WXEntryActivity
 * Description: 接收微信回调
 */
public class WXEntryActivity extends WXCallbackActivity {

}
