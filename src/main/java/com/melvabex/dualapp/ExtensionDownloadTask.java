/*
 * Posts the bundle's fields as JSON to get an extension's download address. It hands that address
 * and the same bundle fields to DownloadHelper, then always reports to listeners of code through
 * CommonService. The event goes out even when the request throws, so listeners must check the
 * response for null and for its rc.
 */
package com.melvabex.dualapp;

import android.os.Bundle;
import android.text.TextUtils;

import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.download.DownloadHelper;
import com.melvabex.dualapp.packagelauncher.bean.DownLoadInfoResponse;

import org.json.JSONObject;

import java.util.List;

/**
 * Asks for an extension's download address and enqueues its download with the bundle's values.
 * Listeners of code then get Bundle{"response" (null when the request failed), "extId"}.
 */
public class ExtensionDownloadTask implements ResultTask {

    private final int code;
    private final Bundle data;

    public ExtensionDownloadTask(int code, Bundle data) {
        this.code = code;
        this.data = data;
    }

    @Override
    public Object execute(Object... params) {
        DownLoadInfoResponse response = null;
        try {
            JSONObject json = new JSONObject();
            for (String key : data.keySet()) {
                // JSONObject.wrap converts collections, arrays and maps. A value it can't wrap
                // becomes null, and put then drops that key.
                json.put(key, JSONObject.wrap(data.get(key)));
            }
            response = JsonParser.fromJson(ApiClient.request("/freespace/ext/get_download_info", json.toString()), DownLoadInfoResponse.class);
            // The download is enqueued only when rc is 0 and the address is non-empty. Otherwise
            // only the event is sent.
            if (response != null && response.getRc() == 0 && !TextUtils.isEmpty(response.getData().getDownloadUrl())) {
                // Missing int keys read as 0 and missing strings as null. The name is passed
                // twice.
                DownloadHelper.enqueueTask(response.getData().getDownloadUrl(), data.getString("appPkgName"),
                        data.getString("name"), data.getString("name"), data.getInt("verCode"), data.getString("extId"),
                        data.getInt("downloadType"), false, data.getString("author"), data.getInt("isBuy"),
                        data.getInt("isTrial"), data.getInt("price"), data.getInt("status"), data.getInt("authLevel"),
                        data.getString("desc"), (List<String>) data.getSerializable("imgs"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle result = new Bundle();
        result.putSerializable("response", response);
        result.putString("extId", data.getString("extId"));
        // Dispatched on the thread running execute, after any enqueue.
        CommonService.dispatchEvent(code, result);
        return response;
    }
}
