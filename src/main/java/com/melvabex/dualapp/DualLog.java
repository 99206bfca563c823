/*
 * Writes a debug message to logcat under the DualLog tag.
 */
package com.melvabex.dualapp;

import android.util.Log;

public final class DualLog {

    public static void log(String msg) {
        Log.d("DualLog", msg);
    }
}
