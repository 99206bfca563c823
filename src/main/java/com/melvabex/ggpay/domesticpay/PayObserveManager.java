/*
 * One shared Observable: callers report a code, and every registered observer gets a Bundle
 * holding it under KEY_PAY_CODE, on the calling thread.
 */
package com.melvabex.ggpay.domesticpay;

import android.os.Bundle;

import java.util.Observable;

/**
 * Hands a payment's result to the observing PayActivity: 0 paid, -1 not paid, -2 the order could
 * not be started.
 */
public class PayObserveManager extends Observable {
    public static final String KEY_PAY_CODE = "payCode";

    private static final PayObserveManager INSTANCE = new PayObserveManager();

    public static PayObserveManager getInstance() {
        return INSTANCE;
    }

    public void notifyPayResult(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PAY_CODE, code);
        // Observable ignores notifyObservers unless setChanged was called first.
        setChanged();
        notifyObservers(bundle);
    }
}
