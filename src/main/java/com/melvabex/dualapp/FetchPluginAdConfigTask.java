/*
 * Requests the plugin-ad config with an empty JSON body. Returns the parsed reply, or null when
 * the request or parse fails.
 */
package com.melvabex.dualapp;

import com.melvabex.dualapp.mine.database.AdConfigCache;
import com.melvabex.dualapp.mine.task.bean.PluinAdConfigBean;

import org.json.JSONObject;

/**
 * Fetches the plugin-ad config (per ad plugin, the ad ids it shows) into AdConfigCache.
 */
public class FetchPluginAdConfigTask implements ResultTask {

    @Override
    public Object execute(Object... params) {
        PluinAdConfigBean config = null;
        try {
            config = JsonParser.fromJson(ApiClient.request("/freespace/ad/get_plugin_config", new JSONObject().toString()), PluinAdConfigBean.class);
            if (config != null && config.getRc() == 0) {
                // Only rc 0 replaces the cached config. A failure leaves the earlier one in place.
                AdConfigCache.savePluginAdConfig(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }
}
