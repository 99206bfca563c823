package com.melvabex.dualapp;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.dualapp.extension.bean.UploadHistoryResponse;

/**
 * Loads one page of the user's cloud extensions: the first page's path, or the server's
 * nextPageUrl for the next one. The result is null on any failure.
 */
public class UploadHistoryLoader extends AsyncTaskLoader {
    public static final String FIRST_PAGE = "/freespace/ext/get_upload_history";

    private String apiPath;

    public UploadHistoryLoader(Context context, String apiPath) {
        super(context);
        this.apiPath = apiPath;
        forceLoad();
    }

    public UploadHistoryResponse fetchPage(){
        try{
            return JsonParser.fromJson(ApiClient.request(apiPath, "{}"), UploadHistoryResponse.class);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Object loadInBackground() {
        return fetchPage();
    }
}
