package com.melvabex.dualapp;

/**
 * Where and how QiniuUploader sends files. The upload address defaults to the backend's /upload.
 */
public class QiniuUploadConfig {
    final String uploadUrl;
    final int timeoutSeconds;

    private QiniuUploadConfig(QiniuUploadConfigBuilder builder) {
        uploadUrl = builder.uploadUrl != null ? builder.uploadUrl : ApiClient.getBaseUrl() + "/upload";
        timeoutSeconds = builder.timeoutSeconds;
    }

    public static class QiniuUploadConfigBuilder {
        private String uploadUrl;
        private int timeoutSeconds = 30;

        public QiniuUploadConfig build() {
            return new QiniuUploadConfig(this);
        }
    }
}
