/*
 * Base of LocalPluginInfo and LocalScriptInfo, holding the store details they share. Subclasses
 * call readJson from their own parsing, and the fields can also be set one by one through the
 * setters. The fixed serialVersionUID means a saved copy is still accepted after compatible
 * changes to the class.
 */
package com.melvabex.dualapp.sandbox.beans;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * What a downloaded plugin and a downloaded script share: the store's details and when it was stored.
 */
public class LocalExtensionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int authLevel;
    private String author;
    private String desc;
    private int status;
    private long lastUpdateTime;

    /**
     * Takes the shared details from a download task's extra (see DownloadHelper.enqueueTask).
     */
    void readJson(JSONObject json) {
        status = json.optInt("status");
        authLevel = json.optInt("authLevel");
        desc = json.optString("desc");
        author = json.optString("author");
    }

    public int getAuthLevel() {
        return authLevel;
    }

    public void setAuthLevel(int authLevel) {
        this.authLevel = authLevel;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
