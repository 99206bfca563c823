/*
 * Requests the details of one extension by its numeric id from a path the caller supplies, and
 * parses the reply with JsonParser into an ExtensionDetailInfoResponse. The constructor starts the
 * load immediately. On any exception the stack trace is printed and the loader delivers null.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.dualapp.extension.bean.ExtensionDetailInfoResponse;

import org.json.JSONObject;

public class ExtensionDetailLoader extends AsyncTaskLoader {
    private int extId;
    private String path;

    /**
     * The arguments come in the order id, then path, which is the reverse of CommentDetailLoader.
     */
    public ExtensionDetailLoader(Context context, int extId, String path) {
        super(context);
        this.extId = extId;
        this.path = path;
        forceLoad();
    }

    public ExtensionDetailInfoResponse fetchDetail(){
        String json = null;
        ExtensionDetailInfoResponse response = null;
        try{
            JSONObject object = new JSONObject();
            object.put("extId", extId);
            json = ApiClient.request(path, object.toString());
            response = JsonParser.fromJson(json, ExtensionDetailInfoResponse.class);
        }catch (Exception e){
            e.printStackTrace();
            response = null;
        }


        return response;
    }

    @Override
    public Object loadInBackground() {
        return fetchDetail();
    }
}
