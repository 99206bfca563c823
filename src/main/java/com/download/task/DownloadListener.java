/*
 * Callback set for a download's events; each method gets the task, update also carries the total
 * and downloaded sizes, and onFail an error code and message.
 */
package com.download.task;

/**
 * Callbacks of a download, in the order a task passes them: ready, start, update, then pause,
 * complete, cancel or fail.
 */
public interface DownloadListener {
    void onReady(DownloadTask task);

    void onStart(DownloadTask task);

    void update(DownloadTask task, long total, long downloaded);

    void onPause(DownloadTask task);

    void onComplete(DownloadTask task, String path);

    void onCancel(DownloadTask task);

    void onFail(DownloadTask task, int errorCode, String errorMsg);
}
