/*
 * Plain holder of DownloadManager.init options with public fields, read as set; unset fields keep
 * Java's defaults of null and false.
 */
package com.download;

import android.content.Context;

import com.download.task.DownloadListener;

/**
 * Settings DownloadManager.init takes. downloadDir ends with a separator, since file names are
 * appended to it; listener, if set, hears every task.
 */
public class DownloadConfig {
    public Context context;
    public String downloadDir;
    public boolean wifiOnly;
    public DownloadListener listener;
    public boolean showNotification;
}
