/*
 * Holds the upload address, read from ApiClient's base URL whenever an instance is made; the
 * builder takes no settings.
 */
package com.melvabex.dualapp;

/**
 * Where QiniuUploader sends files: the backend's /upload.
 */
public class QiniuUploadConfig {
    final String uploadUrl = ApiClient.getBaseUrl() + "/upload";

    public static class QiniuUploadConfigBuilder {
        public QiniuUploadConfig build() {
            return new QiniuUploadConfig();
        }
    }
}
