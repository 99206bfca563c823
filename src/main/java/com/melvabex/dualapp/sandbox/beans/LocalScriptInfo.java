package com.melvabex.dualapp.sandbox.beans;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A script downloaded for an app in the box; stored by id and then by version code.
 */
public class LocalScriptInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    public int verCode;
    private int authLevel;
    private String author;
    private String desc;
    private int status;
    private String filePath;
    private int price;
    private long lastUpdateTime;

    /**
     * Takes the extension's details from a download task's extra (see DownloadHelper.enqueueTask).
     */
    public LocalScriptInfo praseJson(JSONObject json) {
        if (json == null) {
            return this;
        }
        id = json.optString("extId");
        name = json.optString("extName");
        verCode = json.optInt("verCode");
        status = json.optInt("status");
        authLevel = json.optInt("authLevel");
        desc = json.optString("desc");
        author = json.optString("author");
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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
