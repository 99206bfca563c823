/*
 * Turns a JSON string into an InstallConfig, filling each string field only when its key is
 * present, plus a map from zip data paths to device paths. fromJson turns backslashes in pkgfile
 * and plugin into the platform separator. It then picks a storage root from StorageUtils and the
 * toExtSd preference and rewrites each datas entry through resolvePath. Any parse error is caught,
 * so a partly filled object comes back instead of an exception.
 */
package com.melvabex.dualapp.install;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.melvabex.dualapp.LogUtils;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstallConfig {
    public String label;
    public String icon;
    public String packageName;
    public String versionName;
    public String versionCode;
    public String pkgFile;
    public String plugin;    //插件名

    public String ggVerCode;
    public String gameId;
    /**
     * Keys are zip-side paths and values are resolved device paths; a repeated zip path keeps its
     * last mapping.
     */
    public HashMap<String, String> dataPaths = new HashMap<String, String>();

    public static InstallConfig fromJson(String jsonStr) {
        InstallConfig result = new InstallConfig();
        try {
            JSONObject js = new JSONObject(jsonStr);
            if (js.has("label"))
                result.label = js.getString("label");
            if (js.has("icon"))
                result.icon = js.getString("icon");
            if (js.has("versionName"))
                result.versionName = js.getString("versionName");
            if (js.has("versionCode"))
                result.versionCode = js.getString("versionCode");
            if (js.has("ggvercode"))
                result.ggVerCode = js.getString("ggvercode");
            if (js.has("packageName"))
                result.packageName = js.getString("packageName");
            if (js.has("pkgfile")) {
                result.pkgFile = js.getString("pkgfile");
                // A value like game\base.apk becomes game/base.apk where the separator is a slash.
                result.pkgFile = result.pkgFile.replace("\\", File.separator);
            }
            if(js.has("plugin")){
                result.plugin = js.getString("plugin");
                result.plugin = result.plugin.replace("\\",File.separator);
            }
            if (js.has("datas")) {
                List<String> storageRoots = StorageUtils.getStoragePaths(MyApp.getApp());
                // The value 1 selects a root naming sdcard1 or extsdcard, and the default 0
                // selects a root whose path contains the character 0. The first match in
                // StorageUtils order wins; with no match, or any other value, the primary external
                // storage root stays the default.
                String extMode = PreferenceManager.getDefaultSharedPreferences(MyApp.getApp())
                        .getString("toExtSd", "0");
                String defPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                for (String str : storageRoots) {
                    if (extMode.equals("1") && (str.toLowerCase().contains("sdcard1") || str.toLowerCase().contains("extsdcard"))) {
                        defPath = str;
                        LogUtils.log("installing to external storage -> %s", str);
                        break;
                    }
                    if (extMode.equals("0") && str.toLowerCase().contains("0")) {
                        defPath = str;
                        LogUtils.log("installing to internal storage -> %s", str);
                        break;
                    }
                }
                JSONArray ary = js.getJSONArray("datas");
                for (int i = 0, count = ary.length(); i < count; i++) {
                    // An entry is either zippath alone, which is also resolved as the device path,
                    // or zippath,devicepath. For example /sdcard/x,/sdcard/y maps /sdcard/x to
                    // defPath followed by /y, and any fields after the second are ignored.
                    String[] paths = ary.getString(i).split(",");
                    // A lone comma splits to no elements and is skipped, while an empty string
                    // splits to one empty element, so resolvePath gives null and the key maps to
                    // null.
                    if (paths.length > 0) {
                        String zippath = paths[0];
                        String realpath;
                        if (paths.length == 1)
                            realpath = resolvePath(paths[0], defPath);
                        else
                            realpath = resolvePath(paths[1], defPath);
                        result.dataPaths.put(zippath, realpath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //进行路径转换，sdcard这些的
    private static String resolvePath(String oldPath, String defSdcard) {
        // Only the leading segment is swapped, and only at a segment boundary: /sdcardX is
        // returned unchanged, while /data/app becomes the data directory followed by /app.
        if (TextUtils.isEmpty(oldPath)) {
            return null;
        } else if (oldPath.startsWith("/sdcard/") || oldPath.equals("/sdcard")) {
            return oldPath.replaceFirst("/sdcard", defSdcard);
        } else if (oldPath.startsWith("/data/") || oldPath.equals("/data")) {
            return oldPath.replaceFirst("/data", Environment.getDataDirectory().getAbsolutePath());
        } else if (oldPath.startsWith("/system/") || oldPath.equals("/system")) {
            return oldPath.replaceFirst("/system", Environment.getRootDirectory().getAbsolutePath());
        } else {
            return oldPath;
        }
    }
}
