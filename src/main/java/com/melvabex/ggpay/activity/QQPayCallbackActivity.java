/*
 * Activity that receives the QQ open-pay API's callback intent, reports the outcome through
 * PayObserveManager as 0 for success or -1 for failure, then closes itself. The intent is handed
 * to the API in onCreate, and again in onNewIntent when the running activity receives a new one.
 */
package com.melvabex.ggpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;
import com.melvabex.dualapp.PayConfig;
import com.melvabex.ggpay.domesticpay.PayObserveManager;

/**
 * @className: QQPayCallbackActivity
 * Description: QQ支付回调
 */
public class QQPayCallbackActivity extends Activity implements IOpenApiListener {
    private IOpenApi openApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将intent传给appId对应的OpenApi处理回调事件
        openApi = OpenApiFactory.getInstance(this, PayConfig.defaultPayChannel);
        openApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new callback.
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }


    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        //支付回调处理
        if (baseResponse != null) {
            // Only a PayResponse reports a result; other response types report nothing, but the
            // activity still closes.
            if (baseResponse instanceof PayResponse) {//支付请求结束后的回调
                PayObserveManager.getInstance().notifyPayResult(baseResponse.isSuccess() ? 0 : -1);
            }
        } else {
            PayObserveManager.getInstance().notifyPayResult(-1);
        }
        finishActivity();
    }

    /**
     * 支付页面需要关闭
     */
    private void finishActivity() {
        if (!isFinishing()) {
            finish();
        }
    }

}
