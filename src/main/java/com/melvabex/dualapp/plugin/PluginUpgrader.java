/*
 * Starts a new download of an app's plugin when the server reports a newer version. checkUpgrade
 * compares the offered version with the LocalPackageRegistry record, then hands CommonService a
 * Bundle describing the download. The Bundle carries the record's name, details and images and the
 * app's installed version code.
 */
package com.melvabex.dualapp.plugin;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.belradex.sandbox.SandboxAppManager;
import com.melvabex.dualapp.LocalPackageRegistry;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;

import java.io.Serializable;

/**
 * Keeps an app's downloaded plugins at the server's version.
 */
public class PluginUpgrader {

    /**
     * When the server's version of the plugin pluginPkgName is newer than the one recorded for the
     * app pkgName, downloads it again (CommonService action 3, as a download from the store does);
     * the finished download replaces the record.
     */
    public static void checkUpgrade(String pkgName, String pluginPkgName, int verCode, int extId) {
        LocalPluginInfo plugin = LocalPackageRegistry.getPluginInfo(pkgName, pluginPkgName);
        PackageInfo app = SandboxAppManager.getInstalledPackageInfo(MyApp.getApp(), pkgName);
        // Nothing happens when the plugin was never recorded for the app, when the app is not in
        // the box, or when the offered version is not newer. For example, with version 5 recorded,
        // an offer of 5 returns here and an offer of 6 goes on.
        if (plugin == null || app == null || verCode <= plugin.getPluginVercode()) {
            return;
        }
        Bundle bundle = new Bundle();
        // extId travels as a String, so 12 becomes "12".
        bundle.putString("extId", extId + "");
        bundle.putInt("verCode", verCode);
        bundle.putString("name", plugin.getPluginName());
        bundle.putInt("downloadType", 1);
        bundle.putString("appPkgName", pkgName);
        bundle.putInt("appVerCode", app.versionCode);
        bundle.putString("pageName", "PluginUpgrader");
        bundle.putInt("authLevel", plugin.getAuthLevel());
        bundle.putInt("status", plugin.getStatus());
        bundle.putSerializable("imgs", (Serializable) plugin.getImages());
        bundle.putString("desc", plugin.getDesc());
        bundle.putString("author", plugin.getAuthor());
        CommonService.startAction3WithData(bundle);
    }
}
