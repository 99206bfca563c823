/*
 * Per-app record that LocalPackageRegistry hands out and takes back. It is built with a package
 * name and a time, then given its maps and the launcher page's last choice through setters. The
 * two maps index the downloads, while installedPluginId and selectScriptIds hold the selection
 * that PackageLauncherActivity saves.
 */
package com.melvabex.dualapp.sandbox.beans;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * An app in the box with the extensions downloaded for it: plugins by plugin package name, scripts
 * by script id and then version code.
 */
public class LocalPackageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String packageName;
    private long lastUpdateTime;
    /**
     * Null until set; keyed by plugin package name, so there is one plugin per name.
     */
    private Map<String, LocalPluginInfo> localPluginInfoMap;
    /**
     * The outer key is a script id and the inner key its version code, so several versions of one
     * script can sit side by side.
     */
    private Map<String, Map<Integer, LocalScriptInfo>> localScriptInfoMap;
    /**
     * Null when the none choice was saved or when nothing has been saved yet.
     */
    private String installedPluginId;
    private Set<String> selectScriptIds;

    public LocalPackageInfo(String packageName, long lastUpdateTime) {
        this.packageName = packageName;
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public Map<String, LocalPluginInfo> getLocalPluginInfoMap() {
        return localPluginInfoMap;
    }

    public void setLocalPluginInfoMap(Map<String, LocalPluginInfo> localPluginInfoMap) {
        this.localPluginInfoMap = localPluginInfoMap;
    }

    public Map<String, Map<Integer, LocalScriptInfo>> getLocalScriptInfoMap() {
        return localScriptInfoMap;
    }

    public void setLocalScriptInfoMap(Map<String, Map<Integer, LocalScriptInfo>> localScriptInfoMap) {
        this.localScriptInfoMap = localScriptInfoMap;
    }

    public String getInstalledPluginId() {
        return installedPluginId;
    }

    public void setInstalledPluginId(String installedPluginId) {
        this.installedPluginId = installedPluginId;
    }

    public Set<String> getSelectScriptIds() {
        return selectScriptIds;
    }

    public void setSelectScriptIds(Set<String> selectScriptIds) {
        this.selectScriptIds = selectScriptIds;
    }
}
