/*
 * One plugin entry in an app's record. The no-argument constructor plus praseJson fill it from a
 * download's JSON, while the three-argument constructor fixes the package, version and file path.
 * Type and the other fields are set afterwards. pluginPkgName, pluginVercode and pluginFilePath
 * have no setters, so only that constructor gives them values.
 */
package com.melvabex.dualapp.sandbox.beans;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A plugin for an app in the box. Type 2 is a downloaded mod, 3 a built-in tool, 4 "none".
 */
public class LocalPluginInfo extends LocalExtensionInfo {
    private static final long serialVersionUID = 1L;

    private String pluginId;
    private String pluginName;
    private String pluginPkgName;
    private int pluginVercode;
    private String pluginFilePath;
    private int type;
    private List<String> images;
    private int pluginPrice;

    public LocalPluginInfo() {
    }

    public LocalPluginInfo(String pluginPkgName, int pluginVercode, String pluginFilePath) {
        this.pluginPkgName = pluginPkgName;
        this.pluginVercode = pluginVercode;
        this.pluginFilePath = pluginFilePath;
    }

    /**
     * Takes the extension's details from a download task's extra (see DownloadHelper.enqueueTask).
     */
    public LocalPluginInfo praseJson(JSONObject json) {
        if (json == null) {
            return this;
        }
        pluginId = json.optString("extId");
        pluginName = json.optString("extName");
        readJson(json);
        pluginPrice = json.optInt("price");
        JSONArray array = json.optJSONArray("images");
        // images is replaced only when the key holds an array, so an earlier list survives a JSON
        // without one; each element is read with optString.
        if (array != null) {
            images = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                images.add(array.optString(i));
            }
        }
        return this;
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginPkgName() {
        return pluginPkgName;
    }

    public int getPluginVercode() {
        return pluginVercode;
    }

    public String getPluginFilePath() {
        return pluginFilePath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setPluginPrice(int pluginPrice) {
        this.pluginPrice = pluginPrice;
    }
}
