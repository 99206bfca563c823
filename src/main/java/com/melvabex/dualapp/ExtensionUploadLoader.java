/*
 * Posts a single extId field to the cloud-upload endpoint and parses the reply as a
 * BaseResponseBean.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.dualapp.extension.bean.BaseResponseBean;

/**
 * Puts the extension with the given id into the user's cloud. rc 13 means the user is not logged
 * in. The result is null on any failure.
 */
public class ExtensionUploadLoader extends BundlePostLoader {

    public ExtensionUploadLoader(Context context, String extId) {
        super(context, "/freespace/ext/upload_ext_cloud", extIdArgs(extId), BaseResponseBean.class);
    }

    /**
     * Builds the one-key Bundle the loader posts. It is static so it can run inside the super()
     * call.
     */
    private static Bundle extIdArgs(String extId) {
        Bundle args = new Bundle();
        args.putString("extId", extId);
        return args;
    }
}
