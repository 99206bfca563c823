/*
 * One script entry in an app's record. praseJson fills the id, name, version and price from a
 * download's JSON and lets LocalExtensionInfo read the shared keys. filePath comes only from
 * setFilePath.
 */
package com.melvabex.dualapp.sandbox.beans;

import org.json.JSONObject;

/**
 * A script downloaded for an app in the box; stored by id and then by version code.
 */
public class LocalScriptInfo extends LocalExtensionInfo {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Public and also read through getVerCode; it is the inner key of LocalPackageInfo's script
     * map.
     */
    public int verCode;
    private String filePath;
    private int price;

    /**
     * Takes the extension's details from a download task's extra (see DownloadHelper.enqueueTask).
     */
    public LocalScriptInfo praseJson(JSONObject json) {
        if (json == null) {
            return this;
        }
        id = json.optString("extId");
        name = json.optString("extName");
        // A missing verCode reads as 0.
        verCode = json.optInt("verCode");
        readJson(json);
        price = json.optInt("price");
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVerCode() {
        return verCode;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
