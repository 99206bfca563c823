/*
 * Handles plugin ad messages sent as started-service intents, choosing the work by the ACTION_CODE
 * extra. Code 1 hands a result string to the single static callback, and code 2 forwards an event
 * name and map to AdEventReporter. Code 3 records an ad task in CommonService.adTasksByPackage, so
 * that CommonService's package receiver can report its install later.
 */
package com.melvabex.dualapp.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.melvabex.dualapp.AdEventReporter;
import com.melvabex.dualapp.MapFormatter;
import com.melvabex.dualapp.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 处理插件ad操作
 */

public class PluginAdService extends Service {

    /**
     * A single static slot: a later setResultCallback replaces the earlier one, and the callback
     * is held strongly until it is set to null.
     */
    private static ResultCallback resultCallback;

    public static void setResultCallback(ResultCallback resultCallback) {
        PluginAdService.resultCallback = resultCallback;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            String result;
            HashMap<String, String> map;
            String action;
            // A missing ACTION_CODE yields -1 and, like any other unknown code, does nothing.
            switch (intent.getIntExtra("ACTION_CODE", -1)){
                case 1:
                    result = intent.getStringExtra("result");
                    if (resultCallback != null) {
                        resultCallback.onResult(result);
                    }
                    LogUtils.log("gdt_ad_result %s", result);
                    break;
                case 2:
                    action = intent.getStringExtra("action");
                    // The map must have been put as a serializable HashMap; a null from a missing
                    // extra is passed on to trackEvent unchanged.
                    map = (HashMap<String, String>) intent.getSerializableExtra("EXTRA_MAP");
                    AdEventReporter.trackEvent(action, map);
                    LogUtils.log("<ad_event_action %s>", MapFormatter.format(map));
                    break;
                case 3:
                    try {
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("extraJson"));
                        // optString and optInt return defaults for absent keys instead of
                        // throwing. A null or malformed extraJson makes parsing throw, and the
                        // catch keeps the service running with nothing recorded.
                        CommonService.adTasksByPackage.put(jsonObject.optString("adPkgName"), new CommonService.AdTaskInfo(jsonObject.optString("adPkgName"),jsonObject.optInt("taskId"),jsonObject.optString("pluginPkgName")));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
        // Returns the platform's default start mode for this service instead of choosing one.
        return super.onStartCommand(intent, flags, startId);
    }

    public interface ResultCallback {
        void onResult(String result);
    }
}
