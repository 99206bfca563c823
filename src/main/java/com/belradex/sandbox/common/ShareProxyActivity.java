/*
 * Activity that finishes itself as soon as it is created, showing nothing.
 */
package com.belradex.sandbox.common;

import android.app.Activity;
import android.os.Bundle;

public class ShareProxyActivity extends Activity {

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        finish();
    }
}
