/*
 * Reads and writes the ConfigBean through ConfigStorage under the single key "AppConfig", which
 * get and save must keep sharing.
 */
package com.melvabex.dualapp;

import com.melvabex.dualapp.common.bean.ConfigBean;
import com.melvabex.dualapp.utils.ConfigStorage;

/**
 * The app config that CommonService's action 0 fetches at start, kept across starts.
 */
public class ConfigStore {

    /**
     * Null until the config has been fetched once.
     */
    public static ConfigBean getConfig() {
        return ConfigStorage.get("AppConfig", ConfigBean.class);
    }

    public static void saveConfig(ConfigBean config) {
        ConfigStorage.put("AppConfig", config);
    }
}
