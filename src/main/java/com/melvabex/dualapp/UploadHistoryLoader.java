/*
 * The constructor takes the request path itself rather than args: FIRST_PAGE to start, then the
 * next-page path the server sent. The body is always an empty Bundle.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.dualapp.extension.bean.UploadHistoryResponse;

/**
 * Loads one page of the user's cloud extensions: the first page's path, or the server's
 * nextPageUrl for the next one. The result is null on any failure.
 */
public class UploadHistoryLoader extends BundlePostLoader {
    public static final String FIRST_PAGE = "/freespace/ext/get_upload_history";

    public UploadHistoryLoader(Context context, String apiPath) {
        super(context, apiPath, new Bundle(), UploadHistoryResponse.class);
    }
}
