/*
 * Mutable record of one download, filled through setters and read by listeners, DownloadButton and
 * the rows DownloadDao returns. Sizes and status are plain numbers, and the status codes are the
 * ones DownloadButton turns into labels and click actions. A task built by DownloadButton sets
 * only id, name, type, url and extra, leaving the rest at their defaults.
 */
package com.download.task;

/**
 * One download as it is stored and handed to listeners. The id is the task's key: the package name
 * for app downloads (type 2), the extension id for plugins (1) and scripts (3). A size of -1 means
 * the length is not known yet.
 */
public class DownloadTask {
    private String id;
    private int type;
    private String name;
    private String gameName;
    private String url;
    private String path;
    private String extra;
    private long rowId;
    /**
     * Starts at -1, which getTotalSize hands out until a real length is set.
     */
    private long size = -1;
    /**
     * Amount done so far, returned by getCurrentSize; with size it gives progress, e.g. 512 of
     * 2048 is a quarter.
     */
    private long downloadedSize;
    private int status;
    /**
     * Kept as display text, not as a number.
     */
    private String speed;
    private boolean wifiAutoRetry;
    /**
     * Defaults to true, and this class declares no setter for it.
     */
    private boolean showNotification = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Returns size, so callers read -1 before the length is known.
     */
    public long getTotalSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCurrentSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setWifiAutoRetry(boolean wifiAutoRetry) {
        this.wifiAutoRetry = wifiAutoRetry;
    }

    public boolean isShowNotification() {
        return showNotification;
    }
}
