/*
 * Sends a purchase request for one container id to a fixed endpoint and delivers the Gson-parsed
 * BaseResponseBean from the loader's worker thread. The load starts as soon as the loader is
 * constructed. A network, JSON or Gson failure is printed and the result becomes null, so callers
 * must treat null as failure.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.melvabex.dualapp.extension.bean.BaseResponseBean;

import org.json.JSONObject;

public class ContainerBuyLoader extends AsyncTaskLoader {
    private final String path = "/freespace/ext/container_buy";
    private int containerId;

    public ContainerBuyLoader(Context context, int containerId) {
        super(context);
        this.containerId = containerId;
        forceLoad();
    }

    public BaseResponseBean buyContainer(){
        String json = null;
        BaseResponseBean bean = null;
        try{
            JSONObject object = new JSONObject();
            object.put("containerId", containerId);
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
        return buyContainer();
    }
}
