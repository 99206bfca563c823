/*
 * Keeps two display and download switches in the private SharedPreferences file APP_MINE, and
 * saves or loads the user info under the app_config key of ConfigStorage, outside that file. One
 * shared instance comes from getInstance. The constructor assigns the static prefs, so the
 * preference methods need getInstance to have run first.
 */
package com.melvabex.dualapp.mine.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvabex.dualapp.mine.beans.UserInfoWrapper;
import com.melvabex.dualapp.utils.ConfigStorage;

import java.io.Serializable;

public class AppPrefsStore {
    private static AppPrefsStore instance = null;
    private static SharedPreferences prefs = null;

    /**
     * Only the Context from the first call is used; later calls return the cached instance and
     * ignore the Context they pass.
     */
    public static AppPrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefsStore(context);
        }
        return instance;
    }

    private AppPrefsStore(Context context) {
        prefs = context.getSharedPreferences("APP_MINE", Context.MODE_PRIVATE);
    }


    public void saveUserInfo(Serializable userInfoBean) {
        ConfigStorage.put("app_config",userInfoBean);
    }

    public void setNoPictureMode(boolean noPic) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("xG_no_picture", noPic);
        editor.commit();
    }

    public boolean isNoPictureMode() {
        return prefs.getBoolean("xG_no_picture", false);
    }

    public void setDownloadWifiOnly(boolean download) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("download_wifi_only", download);
        editor.commit();
    }

    public boolean isDownloadWifiOnly() {
        // Reads true when the key was never written, so downloads default to Wi-Fi only.
        return prefs.getBoolean("download_wifi_only", true);
    }

    public UserInfoWrapper loadUserInfo() {
        return  ConfigStorage.get("app_config",UserInfoWrapper.class);
    }
}
