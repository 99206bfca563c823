package com.melvabex.dualapp;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.melvabex.dualapp.extension.bean.BaseResponseBean;

import org.json.JSONObject;

/**
 * Puts the extension with the given id into the user's cloud. rc 13 means the user is not logged
 * in. The result is null on any failure.
 */
public class ExtensionUploadLoader extends AsyncTaskLoader {
    private final String path = "/freespace/ext/upload_ext_cloud";

    private String extId;

    public ExtensionUploadLoader(Context context, String extId) {
        super(context);
        this.extId = extId;
        forceLoad();
    }

    public BaseResponseBean uploadExtension(){
        String json = null;
        BaseResponseBean bean = null;
        try{
            JSONObject object = new JSONObject();
            object.put("extId", extId);
            json = ApiClient.request(path, object.toString());
            Gson gson = new Gson();
            bean = gson.fromJson(json, BaseResponseBean.class);
        }catch (Exception e){
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    @Override
    public Object loadInBackground() {
        return uploadExtension();
    }
}
