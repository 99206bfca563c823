/*
 * Completes downloads for the app's own download manager by acting on each finished task according
 * to its type. The task's extra JSON carries the target package name and other metadata. Plugin
 * and script results are saved through LocalPackageRegistry under that package name. APK results
 * are handed to the installer instead.
 */
package com.melvabex.dualapp.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.download.task.DownloadListener2;
import com.download.task.DownloadTask;
import com.melvabex.dualapp.LocalPackageRegistry;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.install.InstallLauncher;
import com.melvabex.dualapp.plugin.gameassistant.AssistantScriptFiles;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;
import com.melvabex.dualapp.sandbox.beans.LocalScriptInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Global listener that finishes work by task type: 1 registers a plugin, 2 starts the APK install,
 * 3 copies a script into the app folder and registers it. Any other type is ignored.
 */
public class DownloadCompleteHandler extends DownloadListener2 {
    private Context context;

    public DownloadCompleteHandler(Context context){
        // Only the application context is kept, so the listener holds no reference to the activity
        // or service that created it.
        this.context = context.getApplicationContext();
    }


    /**
     * Saves nothing when the extra is empty, cannot be parsed, or has no "packageName", or when
     * PackageManager cannot read the file as an archive. The record is keyed by the extra's
     * package name but built from the package name and versionCode read from the downloaded file.
     */
    private void handlePluginCompletion(DownloadTask task,String destFile){
        String extExtend = task.getExtra();
        if(!TextUtils.isEmpty(extExtend)){
            JSONObject json = null;
            String localPackageName = null;
            try {
                json = new JSONObject(extExtend);
                localPackageName = json.optString("packageName");
            }catch(Exception ex){
                ex.printStackTrace();
            }

            if(!TextUtils.isEmpty(localPackageName)){
                PackageManager pm = context.getPackageManager();
                // Flags 0 request only basic package data, and a null result means the file could
                // not be parsed as a package.
                PackageInfo packageInfo = pm.getPackageArchiveInfo(destFile,0);
                if(packageInfo != null){
                    LocalPluginInfo localPluginInfo = new LocalPluginInfo(packageInfo.packageName,packageInfo.versionCode,destFile);
                    localPluginInfo.praseJson(json);
                    LocalPackageRegistry.savePluginInfo(localPackageName,localPluginInfo);
                }
            }
        }
    }

    private void installApk(String destFile){
        InstallLauncher.launchInstall(MyApp.getApp(),destFile);
    }

    /**
     * The record's fields come from the extra JSON through praseJson, and its id must be
     * non-empty. The downloaded file must still exist, because it is copied before the record is
     * saved.
     */
    private void handleScriptCompletion(DownloadTask task,String destFile){
        String extExtend = task.getExtra();
        if(!TextUtils.isEmpty(extExtend)){
            JSONObject json = null;
            LocalScriptInfo scriptInfo = new LocalScriptInfo();
            String localPackageName = null;
            try {
                json = new JSONObject(extExtend);
                localPackageName = json.optString("packageName");
                scriptInfo = scriptInfo.praseJson(json);
            }catch(JSONException ex){
                ex.printStackTrace();
            }

            // A parse failure leaves localPackageName null or the record without an id, so this
            // check also stops a malformed extra.
            if(TextUtils.isEmpty(localPackageName) || TextUtils.isEmpty(scriptInfo.getId()) || TextUtils.isEmpty(destFile) || !new File(destFile).exists()){
                return;
            }

            String destScriptFile = AssistantScriptFiles.copyScriptToAppFolder(scriptInfo, destFile, localPackageName);
            // The registry records the copy's path, not the download path.
            scriptInfo.setFilePath(destScriptFile);
            LocalPackageRegistry.saveScriptInfo(localPackageName,scriptInfo);
        }
    }



    @Override
    public void onComplete(DownloadTask task, String destFile) {
        // The base listener runs before the type-specific work.
        super.onComplete(task, destFile);
        switch(task.getType()){
            case 1:
                handlePluginCompletion(task,destFile);
                break;
            case 2:
                this.installApk(destFile);
                break;
            case 3:
                this.handleScriptCompletion(task,destFile);
                break;
        }
    }
}
