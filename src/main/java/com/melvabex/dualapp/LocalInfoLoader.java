/*
 * Posts a string of extension ids to a fixed endpoint and returns the reply as unparsed JSON text,
 * leaving parsing to the caller. A failure yields null.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class LocalInfoLoader extends AsyncTaskLoader {

    private final String path = "/freespace/ext/get_local_info";
    private String extIds;

    public LocalInfoLoader(Context context, String extIds) {
        super(context);
        this.extIds = extIds;
        forceLoad();
    }

    public String fetchLocalInfo(){
        String json = null;
        try{
            JSONObject object = new JSONObject();
            // The ids travel as one string, such as "12,7", not as a JSON array.
            object.put("extIds", extIds);
            json = ApiClient.request(path, object.toString());
        }catch (Exception e){
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    @Override
    public Object loadInBackground() {
        return fetchLocalInfo();
    }
}
