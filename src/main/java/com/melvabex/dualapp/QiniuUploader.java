/*
 * Uses ApiClient's shared OkHttp client and judges each upload from the JSON answer: success means
 * HTTP 200 and an rc of 0. Each upload call starts a new thread, so several uploads can run at
 * once.
 */
package com.melvabex.dualapp;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads one file as a form (fields key, token and file) to the config's upload address on a
 * thread of its own, then tells the handler on that thread.
 */
public class QiniuUploader {
    private final QiniuUploadConfig config;

    public QiniuUploader(QiniuUploadConfig config) {
        this.config = config;
    }

    /** options: none are used (may be null). */
    public void upload(final String path, final String key, final String token,
                       final UploadCompletionHandler handler, Object options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file part is streamed from disk with a generic binary type and named by the
                // last part of its path, so /sdcard/x/a.png is sent as "a.png".
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("key", key)
                        .addFormDataPart("token", token)
                        .addFormDataPart("file", new File(path).getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), new File(path)))
                        .build();
                Request request = new Request.Builder().url(config.uploadUrl).post(body).build();
                // try-with-resources closes the response even when reading or parsing the body
                // throws.
                try (Response response = ApiClient.httpClient.newCall(request).execute()) {
                    String text = response.body().string();
                    JSONObject answer = new JSONObject(text);
                    // A missing rc counts as -1, so an answer without it fails. For example,
                    // {"rc":3,"msg":"bad token"} gives an info with code 200 and the error "bad
                    // token".
                    boolean stored = response.code() == 200 && answer.optInt("rc", -1) == 0;
                    handler.complete(key, new ResponseInfo(response.code(), stored ? null : answer.optString("msg")), answer);
                } catch (Exception e) {
                    // Any failure, including a body that is not JSON or a file that cannot be
                    // read, ends here with code -1, the exception text and no answer object.
                    handler.complete(key, new ResponseInfo(-1, String.valueOf(e)), null);
                }
            }
        }, "QiniuUploader").start();
    }
}
