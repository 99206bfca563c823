/*
 * Fetches the container page from a fixed endpoint and maps the reply to a ContainerInfoResponse
 * through Gson on the loader's worker thread.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.melvabex.dualapp.extension.bean.ContainerInfoResponse;

public class ContainerPageLoader extends AsyncTaskLoader {
    private final String path = "/freespace/ext/container_page";


    public ContainerPageLoader(Context context) {
        super(context);
        forceLoad();
    }

    public ContainerInfoResponse fetchContainerPage(){
        String json = null;
        ContainerInfoResponse response = null;
        try{
            // The request takes no parameters, so null is passed as the body. Any exception leaves
            // the result null for the caller to handle.
            json = ApiClient.request(path, null);
            Gson gson = new Gson();
            response = gson.fromJson(json, ContainerInfoResponse.class);
        }catch (Exception e){
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    @Override
    public Object loadInBackground() {
        return fetchContainerPage();
    }
}
