/*
 * Adapter of DownloadListener whose seven callbacks all do nothing, so a subclass overrides only
 * the events it reacts to; DownloadButton's stateListener and setDownloaderListener both use this
 * type.
 */
package com.download.task;

/**
 * A listener with empty callbacks; subclasses override the ones they need.
 */
public class DownloadListener2 implements DownloadListener {
    @Override
    public void onReady(DownloadTask task) {
    }

    @Override
    public void onStart(DownloadTask task) {
    }

    @Override
    public void update(DownloadTask task, long total, long downloaded) {
    }

    @Override
    public void onPause(DownloadTask task) {
    }

    @Override
    public void onComplete(DownloadTask task, String path) {
    }

    @Override
    public void onCancel(DownloadTask task) {
    }

    @Override
    public void onFail(DownloadTask task, int errorCode, String errorMsg) {
    }
}
