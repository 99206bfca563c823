/*
 * Loads the discovery list from a fixed endpoint, parses it with Gson, and drops every recommended
 * extension that already has a download task, so only recommendations not yet downloaded reach the
 * caller. The load starts in the constructor and runs on the worker thread. Any failure, including
 * a reply with no data or no recommend list, yields null.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.melvabex.dualapp.download.DownloadHelper;
import com.melvabex.dualapp.extension.bean.ExtensionFIndResponse;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DiscoveryListLoader extends AsyncTaskLoader {
    private final String path = "/freespace/discovery/get_list";
    private boolean changedOnly = false;
    public DiscoveryListLoader(Context context, boolean changedOnly) {
        super(context);
        this.changedOnly = changedOnly;
        forceLoad();
    }

    public ExtensionFIndResponse fetchDiscoveryList(){
        String json = null;
        ExtensionFIndResponse response = null;
        try{
            JSONObject object = new JSONObject();
            object.put("isChange",changedOnly);
            json = ApiClient.request(path, object.toString());
            Gson gson = new Gson();
            response = gson.fromJson(json, ExtensionFIndResponse.class);
            if (response == null){
                response = null;
            }else{
                // Neither getData() nor getRecommendExts() is null-checked here; if either is
                // missing, the call throws and the catch below returns null instead of a partial
                // response.
                List<ExtensionFIndResponse.DataBean.RecommendExtsBean> recommendList = response.getData().getRecommendExts();
                // An explicit iterator lets entries be removed while walking the list; removing
                // through the list inside a for-each loop would throw
                // ConcurrentModificationException.
                Iterator<ExtensionFIndResponse.DataBean.RecommendExtsBean> iterator = recommendList.iterator();
                while (iterator.hasNext()){
                    ExtensionFIndResponse.DataBean.RecommendExtsBean recommendExtsBean = iterator.next();
                    // Download tasks are looked up by the id as a string, so the numeric extId is
                    // turned into one first.
                    if (DownloadHelper.getTask("" + recommendExtsBean.getExtId()) != null){
                        // 去掉已经下载的
                        iterator.remove();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    @Override
    public Object loadInBackground() {
        return fetchDiscoveryList();
    }
}
