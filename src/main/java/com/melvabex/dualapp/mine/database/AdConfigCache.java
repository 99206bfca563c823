/*
 * Reads and writes the ad task config and the plugin ad config through ConfigStorage under two
 * fixed keys, and derives values from them that fall back instead of failing. Both config getters
 * fetch from ConfigStorage again on every call, with no caching here. Two static flags, whether
 * the ad config has loaded and whether the ad page should close, live only in memory, so they
 * start as false whenever the class is loaded anew.
 */
package com.melvabex.dualapp.mine.database;

import com.melvabex.dualapp.mine.task.bean.AdConfingBean;
import com.melvabex.dualapp.mine.task.bean.PluinAdConfigBean;
import com.melvabex.dualapp.utils.ConfigStorage;

public class AdConfigCache {
    private static boolean adConfigLoaded = false;

    public static AdConfingBean getAdConfig() {
        return  ConfigStorage.get("AdTaskConfig",AdConfingBean.class);
    }

    public static PluinAdConfigBean getPluginAdConfig(){
        return ConfigStorage.get("PLUGIN_AD_AdTaskConfig",PluinAdConfigBean.class);
    }

    public static void saveAdConfig(AdConfingBean bean) {
       ConfigStorage.put("AdTaskConfig",bean);
    }

    public static void savePluginAdConfig(PluinAdConfigBean bean) {
        ConfigStorage.put("PLUGIN_AD_AdTaskConfig",bean);
    }

    public static int getListRefreshDelayTime(){
        try {
            // Any exception, such as a missing config or data part, yields 300, and so does any
            // value of 0 or below; a stored 500 returns 500, while a stored 0 or -1 returns 300.
            // The config is read twice, once to test it and once to return it.
            if (getAdConfig().getData().getListRefreshDelayTime()>0){
                return getAdConfig().getData().getListRefreshDelayTime();
            }else {
                return 300;
            }
        }catch (Exception e){
            e.printStackTrace();
            return 300;
        }
    }
    /**
     * Returns null when the plugin config, its data or its map is missing, or when the map has no
     * entry for pkgName.
     */
    public static PluinAdConfigBean.DataBean.AdExtendBean getAdExtend(String pkgName) {

        PluinAdConfigBean.DataBean.AdExtendBean adExtend = null;

        try {
            adExtend = getPluginAdConfig().getData().getAdExtend().get(pkgName);
        }catch (Exception e){
            e.printStackTrace();
        }

        return adExtend;

    }

    public static void setAdConfigLoaded(boolean adConfigLoaded) {
        AdConfigCache.adConfigLoaded = adConfigLoaded;
    }

    public static boolean isAdConfigLoaded() {
        return adConfigLoaded;
    }

    /**
     * Asks the open ad task page to close on its next resume; in memory only.
     */
    private static boolean shouldFinish = false;

    public static boolean shouldFinish() {
        return shouldFinish;
    }

    public static void setShouldFinish(boolean shouldFinish) {
        AdConfigCache.shouldFinish = shouldFinish;
    }
}
