/*
 * Asks the server to delete one cloud-stored extension, named by its string id, and returns the
 * Gson-parsed BaseResponseBean from the worker thread. Construction starts the load right away.
 * Any exception while building the JSON, sending or parsing is printed and produces a null result.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.melvabex.dualapp.extension.bean.BaseResponseBean;

import org.json.JSONObject;

public class DeleteCloudExtensionLoader extends AsyncTaskLoader {
    private final String path = "/freespace/ext/del_ext_cloud";

    private String extId;

    public DeleteCloudExtensionLoader(Context context, String extId) {
        super(context);
        this.extId = extId;
        forceLoad();
    }

    public BaseResponseBean deleteCloudExtension(){
        String json = null;
        BaseResponseBean bean = null;
        try{
            JSONObject object = new JSONObject();
            // The id goes out as a JSON string value, not as a number.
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
        return deleteCloudExtension();
    }
}
