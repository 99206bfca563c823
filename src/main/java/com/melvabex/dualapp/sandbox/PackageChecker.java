/*
 * Asks the device's PackageManager for the package and maps NameNotFoundException to false, so any
 * name the device does not know gives false.
 */
package com.melvabex.dualapp.sandbox;

import android.content.pm.PackageManager;

import com.melvabex.dualapp.MyApp;

/**
 * Whether a package is installed on the device itself (the box runs apps installed there).
 */
public class PackageChecker {

    public static boolean isPackageInstalled(String packageName) {
        try {
            return MyApp.getApp().getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
