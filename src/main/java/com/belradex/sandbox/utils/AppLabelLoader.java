/*
 * Returns the user-visible label of an installed package, read through the given context's
 * PackageManager.
 */
package com.belradex.sandbox.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class AppLabelLoader {

    public static CharSequence load(Context context, PackageInfo packageInfo) {
        return packageInfo.applicationInfo.loadLabel(context.getPackageManager());
    }
}
