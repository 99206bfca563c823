/*
 * AsyncTaskLoader base for one-shot POSTs. The subclass gives the path, the Bundle and the result
 * class; the body is fixed at construction, and loadInBackground sends it through
 * ApiClient.request and then JsonParser.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

/**
 * Posts the values of its Bundle as one JSON body, numbers kept as numbers, and parses the answer
 * into the given type. The request starts as soon as the loader is built; the result is null on
 * any failure.
 */
public abstract class BundlePostLoader extends AsyncTaskLoader {
    private final String path;
    private final Class<?> resultType;
    private String jsonBody;

    protected BundlePostLoader(Context context, String path, Bundle args, Class<?> resultType) {
        super(context);
        this.path = path;
        this.resultType = resultType;
        JSONObject body = new JSONObject();
        try {
            // A put that throws skips the keys after it; those already copied are still sent.
            for (String key : args.keySet()) {
                body.put(key, args.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonBody = body.toString();
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        // Network, HTTP status and parse errors are all printed and turned into null.
        try {
            return JsonParser.fromJson(ApiClient.request(path, jsonBody), resultType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
