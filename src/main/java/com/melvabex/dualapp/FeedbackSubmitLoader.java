/*
 * Submits feedback, an extension id and a free-text description, to a fixed endpoint, and returns
 * the Gson-parsed BaseResponseBean from the worker thread. Loading starts in the constructor.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.melvabex.dualapp.extension.bean.BaseResponseBean;

import org.json.JSONObject;

public class FeedbackSubmitLoader extends AsyncTaskLoader {
    private final String path = "/freespace/feedback/submit";

    private int extId;
    private String description;


    public FeedbackSubmitLoader(Context context, int extensionId, String description) {
        super(context);
        this.extId = extensionId;
        this.description = description;
        forceLoad();
    }

    public BaseResponseBean submitFeedback(){
        String json = null;
        BaseResponseBean bean = null;
        try{
            JSONObject object = new JSONObject();
            object.put("extId", extId);
            object.put("desc", description);
            json = ApiClient.request(path, object.toString());
            bean = new Gson().fromJson(json, BaseResponseBean.class);
        }catch (Exception e){
            // Here the exception is dropped without printing; the caller sees only a null result.
            bean = null;
        }
        return bean;
    }

    @Override
    public Object loadInBackground() {
        return submitFeedback();
    }
}
