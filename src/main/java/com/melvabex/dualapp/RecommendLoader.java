/*
 * Background loader that fetches the recommendation list with no request body and parses it with
 * Gson into a RecommendResponse. forceLoad in the constructor starts the load as soon as the
 * loader is built.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.melvabex.dualapp.packagelauncher.bean.RecommendResponse;

public class RecommendLoader extends AsyncTaskLoader {
    private String path = "/freespace/apps/get_recommend";

    public RecommendLoader(Context context) {
        super(context);
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        return requestRecommend();
    }

    /**
     * Network or parse failures are logged and returned as a null result, so callers must check
     * for null.
     */
    public RecommendResponse requestRecommend() {
        RecommendResponse response;
        try {
            String responseJson = ApiClient.request(this.path, null);
            Gson gson = new Gson();
            response = gson.fromJson(responseJson, RecommendResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }
}
