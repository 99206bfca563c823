/*
 * Sends a comment id as a JSON body to whichever API path the caller passes in, and parses the
 * reply into a CommentDetailResponse on the loader's worker thread. The constructor starts the
 * load at once. Any failure in building, sending or parsing gives a null result.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.dualapp.extension.bean.CommentDetailResponse;

import org.json.JSONObject;

/**
 * 指定评论的详细页面请求
 */

public class CommentDetailLoader extends AsyncTaskLoader {
    private String apiPath;
    private int commentId;

    /**
     * apiPath is used exactly as given, so the caller picks the endpoint for each loader.
     */
    public CommentDetailLoader(Context context, String apiPath, int commentId) {
        super(context);
        this.apiPath = apiPath;
        this.commentId = commentId;
        forceLoad();
    }

    public CommentDetailResponse fetchComment(){
        String json = null;
        CommentDetailResponse response = null;
        try{
            JSONObject object = new JSONObject();
            object.put("commentId", commentId);
            json = ApiClient.request(apiPath, object.toString());
            response = JsonParser.fromJson(json, CommentDetailResponse.class);
        }catch (Exception e){
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    @Override
    public Object loadInBackground() {
        return fetchComment();
    }
}
