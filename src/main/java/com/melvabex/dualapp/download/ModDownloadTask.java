/*
 * Asks a server for a download URL on a background thread and reports the answer to a callback on
 * the main thread. The request body is the params JSON given to the constructor, and the reply is
 * parsed into ModDownloadInfo. A missing reply gives Integer.MIN_VALUE, rc 0 without a URL gives
 * Integer.MAX_VALUE, and any other rc is passed through unchanged.
 */
package com.melvabex.dualapp.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvabex.dualapp.ApiClient;
import com.melvabex.dualapp.JsonParser;

import java.io.Serializable;

import org.json.JSONObject;

public class ModDownloadTask extends AsyncTask<JSONObject, Void, ModDownloadTask.ModDownloadInfo>{
    public interface ModDownloadCallback{
        void onError(int code);
        void onSuccess(String downloadUrl);
    }

    private String url;
    private JSONObject params;
    private ModDownloadCallback callback;

    public ModDownloadTask(String url, JSONObject params, ModDownloadCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    public class ModDownloadInfo implements Serializable{
        public class ModDownloadData implements Serializable{
            public String downloadUrl;
            public String appPkgName;
            public int verCode;
        }
        private int rc;
        private String msg;
        private ModDownloadData data;
    }

    @Override
    protected ModDownloadInfo doInBackground(JSONObject... jsonObjects) {
        // The arguments passed to execute are not read, because the body comes from the
        // constructor's params.
        String result = ApiClient.post(url,params.toString());
        return JsonParser.fromJson(result,ModDownloadInfo.class);
    }

    @Override
    protected void onPostExecute(ModDownloadInfo result) {
        super.onPostExecute(result);
        // A null result arrives when the post or the JSON parsing gave nothing usable.
        if(result == null){
            callback.onError(Integer.MIN_VALUE);
            return;
        }

        // Only rc 0 counts as success, and it also needs a non-empty downloadUrl, so callers can
        // tell the two sentinel codes from server codes.
        if(result.rc == 0){
            if(result.data == null || TextUtils.isEmpty(result.data.downloadUrl)){
                callback.onError(Integer.MAX_VALUE);
            }else {
                callback.onSuccess(result.data.downloadUrl);
            }
        }else {
            callback.onError(result.rc);
        }
    }
}
