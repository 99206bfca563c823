/*
 * Activity that starts a payment from the Bundle in its "extraData" intent extra, passing that
 * Bundle's "platform" string to PayDispatcher.startPay, and waits as an observer of
 * PayObserveManager for the outcome. The observer is registered before startPay and removed in
 * onDestroy.
 */
package com.melvabex.ggpay.domesticpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvabex.dualapp.LogUtils;
import com.melvabex.dualapp.PayDispatcher;

import java.util.Observable;
import java.util.Observer;

public class PayActivity extends Activity implements Observer {
    public static final String TAG = PayActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        PayObserveManager.getInstance().addObserver(this);
        try {
            // A missing extra leaves params null, which lands in the catch block and is reported
            // as a failure.
            Bundle params = getIntent().getBundleExtra("extraData");
            PayDispatcher.startPay(this, params.getString("platform"), params, null);
        } catch (Exception e) {
            LogUtils.log(TAG + "异常 %s", e.getMessage());
            //发生错误认为是支付失败
            PayObserveManager.getInstance().notifyPayResult(-1);
        }
    }

    @Override
    protected void onDestroy() {
        PayObserveManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // The notified argument is cast to a Bundle and returned to the caller as RESULT_OK
        // extras, whatever the payment outcome.
        Bundle responseData = (Bundle) arg;
        Intent resultIntent = new Intent();
        resultIntent.putExtras(responseData);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
