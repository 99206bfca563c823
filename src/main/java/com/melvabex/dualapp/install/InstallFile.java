/*
 * A File that works out how it can be installed, and parse must run before the getters return
 * anything but null or false. parse first reads the file as a zip with a cfg.json entry; when that
 * config has both a label and an icon, the package file it names is extracted to cache and read
 * with PackageManager. If reading cfg.json throws, the file itself is tried as an APK, and isGazip
 * ends up false only when PackageManager can parse it.
 */
package com.melvabex.dualapp.install;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.melvabex.dualapp.MyApp;

import java.io.File;

/**
 * 安装文件实体类
 */

public class InstallFile extends File {
    private static final long serialVersionUID = 7718168943382591149L;
    private String label;
    private PackageInfo packageInfo;
    private boolean isGazip = false;    //是否为压缩包格式（不能直接解析为apk）
    private String packageSrcPath;
    private String gameId;
    private InstallConfig mInstallConfig;

    public InstallFile(String filePath) {
        super(filePath);
    }

    private void loadPackageInfo(String packageSrcPath) {
        PackageManager pm = MyApp.getApp().getPackageManager();
        // If the archive can't be parsed or has no meta-data, the lookup throws and gameId keeps
        // its earlier value; a missing gameid key sets it to null.
        packageInfo = pm.getPackageArchiveInfo(packageSrcPath, PackageManager.GET_META_DATA);
        try {
            gameId = packageInfo.applicationInfo.metaData.getString("gameid");
        } catch (Exception e) {
        }
    }

    public String getGameId() {
        return gameId;
    }

    public InstallConfig getInstallConfig() {
        return mInstallConfig;
    }

    public String getLabel() {
        return label;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public String getPackageSrcPath() {
        return packageSrcPath;
    }

    public boolean isGaZip() {
        return isGazip;
    }

    public boolean isGazip() {
        return isGazip;
    }

    public void parse() {
        try {
            // Set before reading, so a zip whose cfg.json can be read stays marked as not directly
            // parseable even when its label or icon is empty.
            isGazip = true;
            //尝试解析 cfg.json配置文件
            mInstallConfig = InstallConfig
                    .fromJson(ArchiveFiles.readZipEntryText(getAbsolutePath(), "cfg.json"));
            if (!TextUtils.isEmpty(mInstallConfig.label) && !TextUtils.isEmpty(mInstallConfig.icon)) {
                gameId = mInstallConfig.gameId;
                label = mInstallConfig.label;
                packageSrcPath = ArchiveFiles.extractToCache(getAbsolutePath(), mInstallConfig.pkgFile);
                loadPackageInfo(packageSrcPath);
            }
        } catch (Exception e) {
            try {
                packageSrcPath = getAbsolutePath();
                PackageManager pm = MyApp.getApp().getPackageManager();
                PackageInfo pi = pm.getPackageArchiveInfo(packageSrcPath, 0);
                isGazip = pi == null;
                if (!isGazip) {
                    loadPackageInfo(packageSrcPath);
                }
            } catch (Exception e1) {
                isGazip = true;
            }
        }
    }
}
