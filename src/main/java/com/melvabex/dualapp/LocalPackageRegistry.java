/*
 * Keeps an in-memory registry of sandboxed app packages keyed by package name. Each package holds
 * plugin records keyed by plugin package, and script records keyed by script id and then version
 * code. Every mutating call that changes the map rewrites the whole map to a serialized file, and
 * loadFromFile replaces the map from that file. syncWithSandbox reconciles the map with
 * SandboxAppManager's installed list for the current virtual user, and runs before getAllPackages,
 * getPackage, getPackageList and after a successful load. Plugin and script lookups read the map
 * without syncing.
 */
package com.melvabex.dualapp;

import android.text.TextUtils;

import com.melvabex.dualapp.sandbox.PackageChecker;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;
import com.melvabex.dualapp.sandbox.beans.LocalScriptInfo;
import com.belradex.sandbox.SandboxAppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class LocalPackageRegistry {

    /**
     * Holds the whole map; every change writes it synchronously on the calling thread.
     */
    private static final File cacheFile = new File(MyApp.getApp().getFilesDir(), "localPackage.map");

    /**
     * A concurrent map, so syncWithSandbox can remove entries while iterating; the nested plugin
     * and script maps created here are plain HashMaps.
     */
    private static final ConcurrentMap<String, LocalPackageInfo> packageInfoMap = new ConcurrentHashMap<>();


    /**
     * Returns null when the parent is empty or unknown or has no plugin map; it does not sync, so
     * it sees only the current map.
     */
    public static LocalPluginInfo getPluginInfo(String parentPackage, String pluginPackage) {
        if (TextUtils.isEmpty(parentPackage)) {
            return null;
        }
        LocalPackageInfo parentPkgInfo = packageInfoMap.get(parentPackage);
        if (parentPkgInfo == null) {
            return null;
        }
        Map<String, LocalPluginInfo> localPluginInfoMap = parentPkgInfo.getLocalPluginInfoMap();
        if (localPluginInfoMap == null) {
            return null;
        }
        return localPluginInfoMap.get(pluginPackage);
    }

    /**
     * Two-level lookup in which scriptId selects a version map and the autoboxed scriptBoxVersion
     * selects the record; any missing level yields null.
     */
    public static LocalScriptInfo getScriptInfo(String parentPackage, String scriptId, int scriptBoxVersion) {
        if (TextUtils.isEmpty(parentPackage)) {
            return null;
        }
        if (!packageInfoMap.containsKey(parentPackage)) {
            return null;
        }
        LocalPackageInfo parentPkgInfo = packageInfoMap.get(parentPackage);
        Map<String, Map<Integer, LocalScriptInfo>> localScriptInfoMap = parentPkgInfo.getLocalScriptInfoMap();
        if (localScriptInfoMap == null) {
            return null;
        }

        if (localScriptInfoMap.containsKey(scriptId)) {
            Map<Integer, LocalScriptInfo> scriptInfoMap = localScriptInfoMap.get(scriptId);
            if (scriptInfoMap != null && scriptInfoMap.containsKey(scriptBoxVersion)) {
                return scriptInfoMap.get(scriptBoxVersion);
            }
        }
        return null;
    }

    /**
     * Returns the live shared map itself, so changes a caller makes to it are not written to the
     * file.
     */
    public static Map<String, LocalPackageInfo> getAllPackages() {
        syncWithSandbox();
        return packageInfoMap;
    }


    /**
     * Replacing an existing entry carries over its plugin map and installed plugin id, but not its
     * script map, which the new info's own value replaces.
     */
    public static void savePackage(LocalPackageInfo localPackageInfo) {
        if (localPackageInfo == null || TextUtils.isEmpty(localPackageInfo.getPackageName())) {
            return;
        }
        if (packageInfoMap.containsKey(localPackageInfo.getPackageName())) {
            LocalPackageInfo oldInfo = packageInfoMap.get(localPackageInfo.getPackageName());
            if (oldInfo != null) {
                localPackageInfo.setLocalPluginInfoMap(oldInfo.getLocalPluginInfoMap());
                localPackageInfo.setInstalledPluginId(oldInfo.getInstalledPluginId());
            }
        }
        packageInfoMap.put(localPackageInfo.getPackageName(), localPackageInfo);
        saveToFile();
    }

    /**
     * Empty or untracked names return early without rewriting the file.
     */
    public static void removePackage(String pkgName) {
        if (TextUtils.isEmpty(pkgName) || !packageInfoMap.containsKey(pkgName)) {
            return;
        }
        packageInfoMap.remove(pkgName);
        saveToFile();

    }


    /**
     * Stamps the plugin with the current time and stores it under its plugin package name,
     * overwriting any earlier record; unknown parents are ignored.
     */
    public static void savePluginInfo(String parentPackage,
                                      LocalPluginInfo localPluginInfo) {
        if (TextUtils.isEmpty(parentPackage)) {
            return;
        }
        if (!packageInfoMap.containsKey(parentPackage)) {
            return;
        }

        LocalPackageInfo parentPkgInfo = packageInfoMap.get(parentPackage);
        Map<String, LocalPluginInfo> localPluginInfoMap = parentPkgInfo.getLocalPluginInfoMap();
        if (localPluginInfoMap == null) {
            // The new map is attached to the parent below, so the first plugin saved for a package
            // is kept.
            localPluginInfoMap = new HashMap<>();
        }
        localPluginInfo.setLastUpdateTime(System.currentTimeMillis());
        localPluginInfoMap.put(localPluginInfo.getPluginPkgName(), localPluginInfo);
        parentPkgInfo.setLocalPluginInfoMap(localPluginInfoMap);


        saveToFile();


    }

    /**
     * Records are keyed by script id and then verCode, so saving the same id and verCode replaces
     * the old record while a new verCode is stored alongside it.
     */
    public static void saveScriptInfo(String parentPackage,
                                      LocalScriptInfo localScriptInfo) {
        if (TextUtils.isEmpty(parentPackage)) {
            return;
        }
        if (!packageInfoMap.containsKey(parentPackage)) {
            return;
        }

        LocalPackageInfo parentPkgInfo = packageInfoMap.get(parentPackage);
        Map<String, Map<Integer, LocalScriptInfo>> localScriptInfoMap = parentPkgInfo.getLocalScriptInfoMap();
        if (localScriptInfoMap == null) {
            localScriptInfoMap = new HashMap<>();
        }

        // A missing or null version map for this id becomes a new empty map.
        Map<Integer, LocalScriptInfo> scriptInfoMap = localScriptInfoMap.containsKey(localScriptInfo.getId()) ? localScriptInfoMap.get(localScriptInfo.getId()) : null;
        if (scriptInfoMap == null) {
            scriptInfoMap = new HashMap<>();
        }
        localScriptInfo.setLastUpdateTime(System.currentTimeMillis());
        scriptInfoMap.put(localScriptInfo.verCode, localScriptInfo);
        localScriptInfoMap.put(localScriptInfo.getId(), scriptInfoMap);
        parentPkgInfo.setLocalScriptInfoMap(localScriptInfoMap);
        saveToFile();
    }


    /**
     * Syncs before looking up, so a package gone from the sandbox returns null and a newly
     * installed one is found.
     */
    public static LocalPackageInfo getPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            syncWithSandbox();
            if (packageInfoMap.containsKey(packageName)) {
                return packageInfoMap.get(packageName);
            }
        }
        return null;

    }


    /**
     * Returns a snapshot list after syncing, sorted newest lastUpdateTime first.
     */
    public static List<LocalPackageInfo> getPackageList() {
        syncWithSandbox();


        List<LocalPackageInfo> aList = new ArrayList<>();
        for (Map.Entry<String, LocalPackageInfo> entry : packageInfoMap.entrySet()) {
            aList.add(entry.getValue());
        }
        Collections.sort(aList, new Comparator<LocalPackageInfo>() {
            public int compare(LocalPackageInfo p1, LocalPackageInfo p2) {// 实现接口中的方法
                return compareByLastUpdate(p1, p2);
            }

            // Sorts in descending order: for times 200 and 100, compare(200, 100) returns -1, so
            // 200 comes first.
            private int compareByLastUpdate(LocalPackageInfo p1, LocalPackageInfo p2) {
                if (p1.getLastUpdateTime() < p2.getLastUpdateTime()) {
                    return 1;
                }
                if (p1.getLastUpdateTime() > p2.getLastUpdateTime()) {
                    return -1;
                }
                return 0;
            }
        });
        return aList;
    }

    /**
     * Unlike savePackage, stores the given info as is, keeping nothing from the old entry.
     */
    public static void replacePackage(LocalPackageInfo packageInfo) {

        if (packageInfo == null || TextUtils.isEmpty(packageInfo.getPackageName())) {
            return;
        }
        packageInfoMap.put(packageInfo.getPackageName(), packageInfo);
        saveToFile();
    }

    /**
     * Removes the record from the live plugin map in place, and saves only when something was
     * actually removed.
     */
    public static void removePluginInfo(String parentPackage, String pluginPackage) {
        if (TextUtils.isEmpty(parentPackage)) {
            return;
        }
        if (!packageInfoMap.containsKey(parentPackage)) {
            return;
        }
        LocalPackageInfo packageInfo = packageInfoMap.get(parentPackage);
        Map<String, LocalPluginInfo> pluginInfoMap = packageInfo.getLocalPluginInfoMap();
        if (pluginInfoMap == null) {
            return;
        }
        if (!pluginInfoMap.containsKey(pluginPackage)) {
            return;
        }
        pluginInfoMap.remove(pluginPackage);
        saveToFile();
    }


    /**
     * Deletes one version record; the script id's version map stays even when it becomes empty, so
     * getScriptInfoList then returns an empty list for it.
     */
    public static void removeScriptInfo(String parentPackage, String scriptId, int scriptVersion) {

        if (TextUtils.isEmpty(parentPackage) || TextUtils.isEmpty(scriptId)) {
            return;
        }
        if (!packageInfoMap.containsKey(parentPackage)) {
            return;
        }
        LocalPackageInfo packageInfo = packageInfoMap.get(parentPackage);
        Map<String, Map<Integer, LocalScriptInfo>> scriptInfoMap = packageInfo.getLocalScriptInfoMap();
        if (scriptInfoMap == null) {
            return;
        }
        if (scriptInfoMap.containsKey(scriptId)) {
            Map<Integer, LocalScriptInfo> versionInfoMap = scriptInfoMap.get(scriptId);
            if (versionInfoMap != null && versionInfoMap.containsKey(scriptVersion)) {
                versionInfoMap.remove(scriptVersion);
                scriptInfoMap.put(scriptId, versionInfoMap);
                packageInfo.setLocalScriptInfoMap(scriptInfoMap);
                saveToFile();

            }
        }

    }

    /**
     * Returns a new list that is empty when any level is missing, otherwise filled in the plugin
     * map's iteration order.
     */
    public static List<LocalPluginInfo> getPluginInfoList(String parentPackage) {
        List<LocalPluginInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(parentPackage)) {
            return list;
        }
        if (!packageInfoMap.containsKey(parentPackage)) {
            return list;
        }
        LocalPackageInfo packageInfo = packageInfoMap.get(parentPackage);
        if (packageInfo == null) {
            return list;
        }
        Map<String, LocalPluginInfo> pluginInfoMap = packageInfo.getLocalPluginInfoMap();
        if (pluginInfoMap == null) {
            return list;
        }
        for (Map.Entry<String, LocalPluginInfo> entry : pluginInfoMap.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * parentPackage is not checked for emptiness here; a null parentPackage makes the concurrent
     * map's containsKey throw NullPointerException.
     */
    public static List<LocalScriptInfo> getScriptInfoList(String parentPackage, String scriptId) {
        List<LocalScriptInfo> list = new ArrayList<>();
        if (!packageInfoMap.containsKey(parentPackage)) {
            return list;
        }
        LocalPackageInfo packageInfo = packageInfoMap.get(parentPackage);
        Map<String, Map<Integer, LocalScriptInfo>> scriptInfoMap = packageInfo.getLocalScriptInfoMap();
        if (scriptInfoMap == null) {
            return list;
        }
        if (scriptInfoMap.containsKey(scriptId)) {
            Map<Integer, LocalScriptInfo> versionInfoMap = scriptInfoMap.get(scriptId);
            if (versionInfoMap != null) {
                for (Map.Entry<Integer, LocalScriptInfo> entry : versionInfoMap.entrySet()) {
                    list.add(entry.getValue());
                }
            }
        }
        return list;
    }

    /**
     * Replaces the map's contents with the file's map and then syncs; a missing or unreadable file
     * is only printed, skips the sync and leaves the current map, which is returned either way.
     */
    public static Map<String, LocalPackageInfo> loadFromFile() {
        try (FileInputStream fileIn = new FileInputStream(cacheFile);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            Map<String, LocalPackageInfo> targetMap = (Map<String, LocalPackageInfo>) in.readObject();
            if (targetMap != null) {
                packageInfoMap.clear();
                packageInfoMap.putAll(targetMap);
            }
            in.close();
            syncWithSandbox();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfoMap;
    }


    /**
     * Flattens every version of every script for the package into one list.
     */
    public static List<LocalScriptInfo> getAllScriptInfos(String packageName) {
        List<LocalScriptInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(packageName)) {
            return list;
        }
        if (!packageInfoMap.containsKey(packageName)) {
            return list;
        }
        LocalPackageInfo packageInfo = packageInfoMap.get(packageName);
        Map<String, Map<Integer, LocalScriptInfo>> scriptInfoMap = packageInfo.getLocalScriptInfoMap();
        if (scriptInfoMap == null) {
            return list;
        }
        for (Map.Entry<String, Map<Integer, LocalScriptInfo>> entry : scriptInfoMap.entrySet()) {
            Map<Integer, LocalScriptInfo> v = entry.getValue();
            for (Map.Entry<Integer, LocalScriptInfo> ve : v.entrySet()) {
                list.add(ve.getValue());
            }
        }
        return list;
    }

    /**
     * Overwrites the file with the whole map; failures are only printed, so the file can fall
     * behind the in-memory map.
     */
    public static void saveToFile() {

        try (FileOutputStream fileOut = new FileOutputStream(cacheFile);
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(packageInfoMap);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs two passes for the current virtual user. The first drops every entry whose package is
     * not installed or whose name has an excluded prefix, calling SandboxAppManager.upgradeApp
     * before removePackage. The second adds each installed package not yet tracked, using the
     * current time as its last update. Each drop and each add rewrites the file.
     */
    public static void syncWithSandbox() {
        //先删除无效的
        for (String key : packageInfoMap.keySet()) {
            LocalPackageInfo info = packageInfoMap.get(key);
            // These prefixes match the ones in the second pass, so excluded packages are purged
            // here and never re-added there.
            if (!PackageChecker.isPackageInstalled(info.getPackageName()) || key.startsWith("com.iplay.assistant") || key.startsWith("com.melvabex")) {
                SandboxAppManager.upgradeApp(MyApp.getApp(), MyApp.getApp().getCurrentVUid(), info.getPackageName());
                removePackage(info.getPackageName());
            }
        }
        //将新安装的加进来
        for (String pkgName : SandboxAppManager.getInstalledPackageNames(MyApp.getApp(), MyApp.getApp().getCurrentVUid())) {
            if (!pkgName.startsWith("com.iplay.assistant") && !pkgName.startsWith("com.melvabex")) {
                if (!packageInfoMap.containsKey(pkgName)) {
                    // Each addition calls savePackage, which writes the file, so adding n new
                    // packages causes n separate writes.
                    savePackage(new LocalPackageInfo(pkgName, System.currentTimeMillis()));
                }
            }
        }

    }

}
