/*
 * Posts the Bundle's fields as a single JSON object to the comment endpoint through ApiClient on
 * the loader's background thread, and returns the response string as the load result. Loading
 * starts as soon as the loader is constructed.
 */
package com.melvabex.dualapp.widgets.ime;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.dualapp.ApiClient;

import org.json.JSONObject;

public class CommentPostLoader extends AsyncTaskLoader {
    // asynctask loader 中post的路径和post的数据
    private String postPath = "/freespace/comment/post";
    private String jsonBody;

    public CommentPostLoader(Context context, Bundle args) {
        super(context);
        JSONObject jb = new JSONObject();
        try {
            // 将Bundle中的数据转换为json格式数据,jsonBody
            for (String key : args.keySet()) {
                // Each value is cast to String. A non-String value makes the cast throw, the catch
                // prints it, and any keys not yet copied are left out of the body.
                jb.put(key, (String) args.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonBody = jb.toString();
        forceLoad();
    }

    public String sendPost() {
        return ApiClient.post(postPath, jsonBody);
    }

    @Override
    public Object loadInBackground() {
        return sendPost();
    }
}
