/*
 * Requests the ad config with an empty JSON body and caches it when the reply succeeds.
 */
package com.melvabex.dualapp;

import com.melvabex.dualapp.mine.database.AdConfigCache;
import com.melvabex.dualapp.mine.task.bean.AdConfingBean;

import org.json.JSONObject;

/**
 * Fetches the ad config into AdConfigCache, where the task list and the ad task page read it.
 */
public class FetchAdConfigTask implements ResultTask {

    @Override
    public Object execute(Object... params) {
        AdConfingBean config = null;
        try {
            config = JsonParser.fromJson(ApiClient.request("/freespace/ad/get_config", new JSONObject().toString()), AdConfingBean.class);
            if (config != null && config.getRc() == 0) {
                // The config is saved before the loaded flag is set, so readers that see the flag
                // find the config. On failure the cache keeps what it had.
                AdConfigCache.saveAdConfig(config);
                AdConfigCache.setAdConfigLoaded(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }
}
