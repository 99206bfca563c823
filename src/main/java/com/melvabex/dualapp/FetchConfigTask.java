/*
 * Requests the app config with an empty JSON body and stores it only on rc 0. Returns the parsed
 * reply, or null.
 */
package com.melvabex.dualapp;

import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.common.bean.ConfigBean;

import org.json.JSONObject;

/**
 * Fetches the app config into ConfigStore, where the task list and the app picker read it.
 */
public class FetchConfigTask implements ResultTask {

    @Override
    public Object execute(Object... params) {
        ConfigBean config = null;
        try {
            config = JsonParser.fromJson(ApiClient.request("/freespace/common/get_config", new JSONObject().toString()), ConfigBean.class);
            if (config != null && config.getRc() == 0) {
                ConfigStore.saveConfig(config);
                // Set only after a successful save and never cleared here, so a later failed fetch
                // leaves it true.
                CommonService.initialized = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }
}
