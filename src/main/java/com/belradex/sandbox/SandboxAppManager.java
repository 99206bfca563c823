/*
 * Static helpers that front the sandbox service for one virtual user and package. Installs hand
 * the source path of an APK already installed on the device to the sandbox through
 * SandboxServiceClient, and they call prepare first. Queries for installed packages, package info
 * and launcher activities go through the service API or VirtualPackageManager, and plugin work is
 * passed to PluginHelper. Several methods build on others: clearAppData runs upgradeApp and then
 * installApp, isInstalled uses getInstalledPackageNames, uninstallAllPlugins uses
 * getInstalledPluginNames, and launchApp uses queryLauncherActivities. Several lookups that fail
 * return null, false or a shortened list instead of throwing.
 */
package com.belradex.sandbox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.melvabex.dualapp.VirtualPackageManager;
import com.melvabex.dualapp.VirtualPackageUtils;
import com.melvabex.sandbox.c.PluginDataReader;
import com.melvabex.sandbox.p.PluginHelper;
import com.melvabex.sandbox.p.PluginManifest;
import com.melvabex.sandbox.s.service.SandboxServiceApi;
import com.melvabex.sandbox.s.service.SandboxServiceClient;
import com.belradex.sandbox.common.LauncherActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 应用管理器
 */
public class SandboxAppManager {
    /**
     * The package must be installed on the device itself, because its applicationInfo.sourceDir is
     * the APK handed to the sandbox. Returns -3 if the device package manager does not know the
     * package, and otherwise the service's install result code.
     */
    public static int installApp(Context context, int userId, String packageName) {
        PackageInfo sourcePackageInfo;
        try {
            sourcePackageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -3;
        }

        // prepare runs before install on the same client. upgradeApp and clearAppData keep the
        // same order.
        SandboxServiceClient.get(context).prepare(userId, packageName);
        int result = SandboxServiceClient.get(context).getApi().install(userId, packageName, sourcePackageInfo.applicationInfo.sourceDir, 1);
        Log.e("<Install App> ", "result code " + result);
        return result;
    }

    /**
     * Uninstalls each plugin reported for the package under this user. With none installed, the
     * loop does nothing.
     */
    public static void uninstallAllPlugins(Context context, int userId, String packageName) {
        Set<String> plugins = getInstalledPluginNames(context, packageName, userId);
        for (String s : plugins) {
            PluginHelper.uninstallPlugin(context, userId, packageName, s);
        }
    }

    /**
     * Unlike installApp, this does not check the device package manager first, so it also runs for
     * packages that are not installed on the device.
     */
    public static int upgradeApp(Context context, int userId, String packageName) {
        SandboxServiceClient.get(context).prepare(userId, packageName);
        int result = SandboxServiceClient.get(context).getApi().upgrade(userId, packageName);
        Log.e("<Install App> ", "result code " + result);
        return result;
    }

    /**
     * Asks the sandbox's VirtualPackageManager rather than the device one, and returns null when
     * the package is not known there.
     */
    public static PackageInfo getInstalledPackageInfo(Context context, String packageName) {
        VirtualPackageManager pm = new VirtualPackageManager(context.getApplicationContext());
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info;
    }

    public static File installPluginFromFile(Context context, int userId, String packageName, File src) {
        return PluginHelper.installPlugin(context, userId, packageName, src);
    }

    public static File installPluginFromStream(Context context, int userId, String packageName, InputStream in) {
        return PluginHelper.installPlugin(context, userId, packageName, in);
    }

    /**
     * Any exception from the reader is printed and swallowed, so null means either that there is
     * no data or that the read failed.
     */
    public static String getPluginData(int userId, String pkgName) {
        String data = null;
        try {
            data = PluginDataReader.read(userId, pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Copies the service's array into a set, which drops duplicates. isInstalled tests membership
     * against this set.
     */
    public static Set<String> getInstalledPackageNames(Context context, int userId) {
        SandboxServiceApi api = SandboxServiceClient.get(context).getApi();
        Set<String> result = new HashSet<>();
        Collections.addAll(result, api.getInstalledPackages(userId));
        return result;
    }

    public static Set<String> getInstalledPluginNames(Context context, String packageName, int userId) {
        return PluginHelper.getInstalledPlugins(context.getPackageManager(), userId, packageName);
    }

    /**
     * The package part of the component comes from the first resolved launcher entry. The class
     * part is targetPackageName. With no resolved launcher entry nothing is launched.
     */
    public static void launchApp(Context context, int userId, String packageName, String targetPackageName) {
        List<ResolveInfo> resolveInfos = queryLauncherActivities(context, packageName);
        Iterator<ResolveInfo> iterator = resolveInfos.iterator();
        if (!iterator.hasNext()) {
            return;
        }
        // Only the first resolved entry is used, and its packageName becomes the package part of
        // the component.
        String aliasName = iterator.next().activityInfo.packageName;
        // 启动应用
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(aliasName, targetPackageName));
        SandboxServiceClient.get(context).launchIntent(userId, intent);
    }

    /**
     * Returns true only when the manifest accepts the installed versionCode. A package missing
     * from the sandbox gives a null info whose dereference throws, and that exception, like any
     * other here, yields false.
     */
    public static boolean isPluginAvailable(Context context, String pkgName, String pluginName) {
        boolean ret = false;
        try {
            PluginManifest pluginManifest = new PluginManifest(context, pluginName);
            PackageInfo info = getInstalledPackageInfo(context, pkgName);
            ret = pluginManifest.available(pkgName, info.versionCode);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Names the sandbox lists but VirtualPackageManager cannot resolve are skipped, so the list
     * may be shorter than the name set. The order follows HashSet iteration and is not fixed.
     */
    public static List<PackageInfo> getInstalledPackageInfos(Context context, int userId) {
        SandboxServiceApi api = SandboxServiceClient.get(context).getApi();
        Set<String> names = new HashSet<>();
        Collections.addAll(names, api.getInstalledPackages(userId));
        VirtualPackageManager pm = new VirtualPackageManager(context);
        List<PackageInfo> packageInfos = new ArrayList<>();
        for (String name : names) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(name, 0);
                packageInfos.add(packageInfo);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return packageInfos;
    }

    /**
     * Builds a MAIN/LAUNCHER intent restricted to pkgName and resolves it through the service API
     * rather than the device package manager.
     */
    public static List<ResolveInfo> queryLauncherActivities(Context context, String pkgName) {
        SandboxServiceApi api = SandboxServiceClient.get(context).getApi();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkgName);
        return api.queryIntentActivities(0, intent, 0);
    }

    /**
     * Reads the package's data size, runs upgrade and then install, and reads it again. Returns
     * origin minus current, the bytes cleared, with negative offsets returned as 0.
     */
    public static long clearAppData(Context context, int userId, String packageName) {
        SandboxServiceClient.get(context).prepare(userId, packageName);
        long originSize = VirtualPackageUtils.getDataSize(userId, packageName);
        // upgradeApp and installApp each call prepare again. Their result codes are discarded, so
        // a size difference is returned whatever they report.
        upgradeApp(context, userId, packageName);
        installApp(context, userId, packageName);
        long curSize = VirtualPackageUtils.getDataSize(userId, packageName);
        // Example: 5,000,000 bytes before and 1,200,000 after returns 3,800,000. If the data grew
        // to 6,000,000, the difference of -1,000,000 returns 0.
        long offset = originSize - curSize;
        return offset >= 0 ? offset : 0;
    }

    /**
     * Fetches the full installed set from the service on every call.
     */
    public static boolean isInstalled(Context context, int userId, String packageName) {
        Set<String> installedApps = SandboxAppManager.getInstalledPackageNames(context, userId);
        return installedApps.contains(packageName);
    }

    /**
     * Delegates to LauncherActivity.launchByPackage, passing the fixed string "home" as its last
     * argument.
     */
    public static void openHome(Context context, int userId, String packageName) {
        LauncherActivity.launchByPackage(context, userId, packageName, "home");
    }

}
