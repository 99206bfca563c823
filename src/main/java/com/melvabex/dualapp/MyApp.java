package com.melvabex.dualapp;

import android.util.DisplayMetrics;

import com.belradex.sandbox.SandboxApplication;

public class MyApp extends SandboxApplication {
    private static MyApp app;

    /** 屏幕宽高(像素) */
    public static int systemWidth;
    public static int systemHeight;

    public MyApp() {
        app = this;
    }

    public static MyApp getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        systemWidth = metrics.widthPixels;
        systemHeight = metrics.heightPixels;
    }

    /** 当前沙盒用户 id */
    public int getCurrentVUid() {
        return currentVUid;
    }
}
