package com.melvabex.dualapp.utils;

import android.app.Activity;

import com.gyf.barlibrary.d;

/**
 * Colours the status bar with a colour resource.
 */
public class StatusBarUtils {

    public static void setColor(Activity activity, int colorRes) {
        d.a(activity).a(true, colorRes).a();
    }
}
