/*
 * Application class for the host. It stores itself for static access and records the screen size.
 * It sets up downloads, their completion handling and the local package registry, then starts
 * event tracking. In the host process only, it fires the start-up actions through CommonService,
 * one after another in a fixed order.
 */
package com.melvabex.dualapp;

import android.util.DisplayMetrics;

import com.belradex.sandbox.SandboxApplication;
import com.download.DownloadConfig;
import com.download.DownloadManager;
import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.download.DownloadCompleteHandler;
import com.melvabex.dualapp.download.DownloadHelper;
import com.melvabex.sandbox.SandboxBootstrap;

import java.io.File;

public class MyApp extends SandboxApplication {
    /**
     * Set in the constructor, so getApp() works for any code that runs once the application object
     * exists, including code run during onCreate.
     */
    private static MyApp app;

    /** 屏幕宽高(像素) */
    public static int systemWidth;
    /**
     * Filled in onCreate from the display metrics as they are at start-up; nothing here updates
     * them afterwards.
     */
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

        // Downloads: finished APKs go to the installer, plugins and scripts into the registry,
        // which is read back from its file first.
        DownloadConfig config = new DownloadConfig();
        config.context = this;
        // Downloads go under the app's private files/download folder, and the path is given with a
        // trailing separator.
        config.downloadDir = new File(getFilesDir(), "download").getPath() + File.separator;
        config.showNotification = true;
        DownloadManager.getInstance().init(config);
        DownloadHelper.addGlobalListener(new DownloadCompleteHandler(this));
        LocalPackageRegistry.loadFromFile();
        // The analytics stand-ins take no keys; the channel is the default one.
        EventTracker.init(this, getPackageName(), getPackageName(), "default");
        // Start-up actions, in the host process only: the app config, the ad config, the reward
        // pictures (after the config that names them), the version check and the plugin-ad config.
        if (SandboxBootstrap.getUid() < 0) {
            CommonService.startAction0();
            CommonService.startAction2();
            CommonService.startAction4();
            CommonService.startAction5();
            CommonService.startAction(12);
        }
    }

    /** 当前沙盒用户 id */
    public int getCurrentVUid() {
        return currentVUid;
    }
}
