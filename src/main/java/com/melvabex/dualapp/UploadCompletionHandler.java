/*
 * QiniuUploader calls this from its own upload thread, so any UI work must be posted to the main
 * thread.
 */
package com.melvabex.dualapp;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * Told once when an upload ends: the file's key, the outcome and the storage's answer (null when
 * none came).
 */
public interface UploadCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
