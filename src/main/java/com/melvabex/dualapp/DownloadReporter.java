/*
 * Sends one analytics event per download stage, each carrying the task's id and type as strings
 * built by params(). Failure events also carry the error code and message.
 */
package com.melvabex.dualapp;

import com.download.task.DownloadTask;

import java.util.HashMap;

/**
 * Download events for analytics, sent through AdEventReporter with the task's id and type.
 */
public class DownloadReporter {

    /**
     * Builds a new map on each call, so reportFail can add its keys without affecting other
     * events.
     */
    private static HashMap<String, String> params(DownloadTask task) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", task.getId());
        params.put("type", String.valueOf(task.getType()));
        return params;
    }

    public static void reportReady(DownloadTask task) {
        AdEventReporter.trackEvent("download_ready", params(task));
    }

    public static void reportStart(DownloadTask task) {
        AdEventReporter.trackEvent("download_start", params(task));
    }

    public static void reportPause(DownloadTask task) {
        AdEventReporter.trackEvent("download_pause", params(task));
    }

    public static void reportComplete(DownloadTask task) {
        AdEventReporter.trackEvent("download_complete", params(task));
    }

    public static void reportReadError(DownloadTask task) {
        AdEventReporter.trackEvent("download_read_error", params(task));
    }

    public static void reportFail(DownloadTask task, int errorCode, String errorMsg) {
        HashMap<String, String> params = params(task);
        // A failure event sends id, type, code and msg, e.g. error code 5 is sent as "5".
        params.put("code", String.valueOf(errorCode));
        params.put("msg", errorMsg);
        AdEventReporter.trackEvent("download_fail", params);
    }
}
