/*
 * Background loader that posts the package name and version code as JSON to the more-extensions
 * endpoint and yields the raw response string. forceLoad in the constructor starts loading as soon
 * as the loader is built.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class MoreExtsLoader extends AsyncTaskLoader {
    private final String path = "/freespace/apps/get_more_exts";
    private String pkgName;
    private int verCode;

    public MoreExtsLoader(Context context, String pkgName, int verCode) {
        super(context);
        this.pkgName = pkgName;
        this.verCode = verCode;
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        return requestMoreExts();
    }

    /**
     * Any failure while building the body or calling the API yields null instead of throwing, so
     * callers must treat a null string as failure.
     */
    public String requestMoreExts() {
        String response;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("verCode", verCode);
            response = ApiClient.request(path, jsonObject.toString());
        } catch (Exception e) {
            response = null;
            e.printStackTrace();
        }
        return response;
    }
}
