/*
 * Base activity for signing in through WeChat or QQ using the SDK clients kept in ThirdSdkHolder.
 * onCreate registers wxCallback with AuthCallbackHolder, so WeChat responses dispatched there
 * arrive as onLoginResult or onLoginError with type 1. QQ login hands qqListener to Tencent.login
 * and reports with type 2. Both result hooks are empty here and take effect only when overridden,
 * and a loading dialog can be shown and hidden around the flow.
 */
package com.melvabex.sdk.thirdbizlib.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.ThirdSdkHolder;

import java.util.List;

import org.json.JSONObject;

public class TencentLoginActivity extends AppCompatActivity {

    private IWXAPI wxApi;
    private Tencent tencent;
    private Dialog progressDialog;

    /**
     * Linear scan of every installed package for the QQ package name; a null list counts as not
     * installed.
     */
    public static boolean isQqInstalled(Context context) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String pn = packageInfos.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * type is 1 for WeChat (info is the auth code) or 2 for QQ (info is the access token).
     */
    public void onLoginResult(int type, String info) {
    }

    public void onLoginError(int type, String info) {
    }

    /**
     * Returns immediately after sending; the outcome arrives later through
     * AuthCallbackHolder.dispatchAuthResult into wxCallback.
     */
    public void loginWechat() {
        // Read from the shared holder on every call, so a client set up after this activity was
        // created is still picked up.
        wxApi = ThirdSdkHolder.wxApi;
        if (wxApi == null || !wxApi.isWXAppInstalled()) {
            onLoginError(1, "未安装微信,或者不被支持");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        wxApi.sendReq(req);
    }

    public void loginQq() {
        tencent = ThirdSdkHolder.tencent;
        // Fails fast when the SDK client is absent or QQ is not installed, reporting type 2.
        if (tencent == null || !isQqInstalled(this)) {
            if (!isQqInstalled(this)) {

            }
            onLoginError(2, "未安装QQ,或者不被支持");
            return;
        }
        // The outcome is delivered to qqListener, not returned.
        tencent.login(this, "all", qqListener);
    }

    /**
     * Kept in a field so the activity holds it strongly; AuthCallbackHolder keeps only a weak
     * reference and would otherwise lose it.
     */
    private AuthCallbackHolder.EmptyAuthListener wxCallback = new AuthCallbackHolder.EmptyAuthListener() {

        @Override
        public void onAuthResult(BaseResp baseResp) {
            switch (baseResp.errCode) {

                case BaseResp.ErrCode.ERR_OK:
                    // Assumes a successful response is a SendAuth.Resp; its code is what
                    // onLoginResult receives.
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    if (resp != null) {
                        onLoginResult(1, resp.code);
                    }
                    break;
                // Every non-OK error code, including user cancel, is reported as one generic
                // failure.
                default:
                    onLoginError(1, "授权失败");
                    break;
            }
        }
    };

    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // Results that are not a JSONObject produce no callback at all.
            if (o instanceof JSONObject) {
                JSONObject response = (JSONObject) o;
                // optString gives "" when the field is absent.
                String accessToken = response.optString("access_token");
                onLoginResult(2, accessToken);
            }
        }

        @Override
        public void onError(UiError uiError) {
            onLoginError(2, uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            onLoginError(2, "用户取消");
        }
    };

    public void showLoading() {
        showDialog();
    }

    public void hideLoading() {
        dismissDialog();
    }

    public void dismissDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and shows a dialog only when none is showing, so repeated calls do not stack
     * dialogs; any exception is printed rather than thrown.
     */
    @SuppressLint("NewApi")
    public void showDialog() {
        // Swallow the home and search keys while the loading dialog is shown
        DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the key so it does not reach the dialog.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        try {
            if (progressDialog == null || !progressDialog.isShowing()) {
                // The Builder constructor taking a theme exists only from Honeycomb on, so older
                // devices get the default style.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    progressDialog = new AlertDialog.Builder(this).create();
                } else {
                    progressDialog = new AlertDialog.Builder(this,
                            R.style.loadDialog).create();
                }
                WindowManager.LayoutParams lp = progressDialog.getWindow()
                        .getAttributes();
                lp.alpha = 0.8f;
                progressDialog.getWindow().setAttributes(lp);
                progressDialog.setOnKeyListener(keylistener);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // Set after show, since AlertDialog installs its own layout when first shown and
                // this call then replaces it.
                progressDialog
                        .setContentView(R.layout.common_loading_process_dialog_color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is forwarded to the Tencent SDK, and only once a QQ login has
        // stored the client.
        if (requestCode == 11101) {
            if (tencent != null) {
                tencent.onActivityResult(requestCode, resultCode, data);
                // The listener given here only logs each outcome.
                Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        Log.e("qq_resutl", "onComplete");
                    }

                    @Override
                    public void onError(UiError uiError) {
                        Log.e("qq_resutl", "onError");

                    }

                    @Override
                    public void onCancel() {
                        Log.e("qq_resutl", "onCancel");

                    }
                });
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so the most recently created instance is the one that receives
        // WeChat responses.
        AuthCallbackHolder.setListener(wxCallback);
    }
}
