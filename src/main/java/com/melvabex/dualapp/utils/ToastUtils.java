/*
 * Both overloads show a short toast on the application context from MyApp.getApp(), so they need
 * no activity; the int overload takes a string resource id.
 */
package com.melvabex.dualapp.utils;

import android.widget.Toast;

import com.melvabex.dualapp.MyApp;

/**
 * Short toasts on the application context.
 */
public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(MyApp.getApp(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(MyApp.getApp(), resId, Toast.LENGTH_SHORT).show();
    }
}
