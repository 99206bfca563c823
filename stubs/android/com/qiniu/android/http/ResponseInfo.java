// Stand-in for Qiniu's cloud-storage SDK: the outcome of one upload, as the app's QiniuUploader
// reports it.
package com.qiniu.android.http;

public class ResponseInfo {
    /** The HTTP status, or -1 when no answer came. */
    public final int statusCode;
    /** Why the upload failed, or null. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    /** True when the upload succeeded. */
    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
