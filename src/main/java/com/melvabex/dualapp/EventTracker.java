/*
 * Sends app events to two sinks: the tracker client, which posts to the server's event endpoint,
 * and the TCAgent analytics agent. logEvent relies on init having run first, since init sets up
 * the tracker and stores the context that logEvent hands to TCAgent. logEvent adds the event name
 * under "action" and builds a JSON payload through buildPayload. It then attaches caller, device
 * and token fields and sends the payload to the tracker and the flat parameter map to TCAgent.
 */
package com.melvabex.dualapp;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.melvabex.dualapp.base.ServerUrls;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.tracker.ext.TrackerClientExt;
import com.melvabex.tracker.ext.TrackerExt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {

    private static final String EVENT_URL = ServerUrls.getApiUrl(false) + "/event/put";
    private static TrackerClientExt tracker = TrackerExt.newTrackerClientExt();
    private static Context appContext = null;

    /**
     * Wraps the parameters as {"data": {...}}. A null or empty map still yields {"data": {}}, and
     * an entry the JSON put rejects is dropped without notice.
     */
    private static JSONObject buildPayload(Map<String, String> params) {
        JSONObject dataObj = new JSONObject();
        if (params != null && !params.isEmpty()) {
            Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    dataObj.put(key.toString(), value);
                } catch (JSONException e) {
                }
            }
        }

        JSONObject wrapperObj = new JSONObject();
        try {
            wrapperObj.put("data", dataObj);
        } catch (JSONException e) {
        }
        return wrapperObj;
    }

    /**
     * 初始化事件跟踪
     */
    public static void init(Context context, String appKey, String tcAppKey, String channelName) {
        tracker.initialize(context, appKey);
        tracker.injectUrl(EVENT_URL);
        tracker.injectDbHelper("com.melvabex.tracker.db");

        JSONObject userProps = new JSONObject();
        try {
            userProps.put("[yyhd]channel", channelName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tracker.setUserProperties(userProps);

        TCAgent.init(context, tcAppKey, "Z1");
        TCAgent.setReportUncaughtExceptions(true);
        // The application context is kept instead of the passed one, so the stored reference is
        // not tied to an Activity that was given here.
        appContext = context.getApplicationContext();
    }

    /**
     * 记录事件，事件\键和值均为字符串，其中数值型的值请转换成字符串格式
     */
    public static void logEvent(String event, Map<String, String> params) {
        // Null params become a new map, so a call with no params still sends the action.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // This writes into the caller's own map, so the map comes back holding "action". Example:
        // trackPage("open", "home") gives {"data":{"page":"home","action":"open"}} before the
        // fields below are added.
        params.put("action", event);
        JSONObject data = buildPayload(params);
        try {
            // callerInfo and deviceInfo sit beside "data" at the top level, not inside it, and
            // each is added only when set.
            if (AppConfig.callerInfo != null) {
                data.put("callerInfo", AppConfig.callerInfo);
            }

            if (AppConfig.deviceInfo != null) {
                data.put("deviceInfo", AppConfig.deviceInfo);
            }
        } catch (Exception e) {
        }

        // 关联token
        try {
            // If the user config or the token lookup throws, the event is still sent, just without
            // a token.
            data.put("token", AppUserConfig.getInstance().getToken());
        } catch (Exception e) {
        }
        tracker.logEvent(event, data);

        // TCAgent gets the flat map, "action" included, and not the JSON payload.
        TCAgent.onEvent(appContext, event, null, params);
    }


}
