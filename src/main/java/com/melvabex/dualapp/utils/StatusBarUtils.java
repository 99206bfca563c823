/*
 * Builds an ImmersionBar for the activity with fitsSystemWindows enabled and the given colour
 * resource, then applies it through init().
 */
package com.melvabex.dualapp.utils;

import android.app.Activity;

import com.gyf.barlibrary.ImmersionBar;

/**
 * Colours the status bar with a colour resource.
 */
public class StatusBarUtils {

    public static void setColor(Activity activity, int colorRes) {
        ImmersionBar.with(activity).fitsSystemWindows(true, colorRes).init();
    }
}
