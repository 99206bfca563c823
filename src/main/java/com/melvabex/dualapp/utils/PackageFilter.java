/*
 * Lists the device's installed packages, dropping those named in the caller's list and those whose
 * name starts with either of two fixed prefixes. The result is a new list in the order
 * PackageManager returns.
 */
package com.melvabex.dualapp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's apps that may be put into the box.
 */
public class PackageFilter {

    /**
     * The installed packages less those in the black list and those the box never keeps (the
     * prefixes LocalPackageRegistry evicts, this app's own among them).
     */
    public static List<PackageInfo> filter(Context context, List<String> blackList) {
        List<PackageInfo> packages = new ArrayList<>();
        for (PackageInfo pkg : context.getPackageManager().getInstalledPackages(0)) {
            // blackList must not be null; matching is exact on the full package name.
            if (!blackList.contains(pkg.packageName) && !pkg.packageName.startsWith("com.iplay.assistant")
                    && !pkg.packageName.startsWith("com.melvabex")) {
                packages.add(pkg);
            }
        }
        return packages;
    }
}
