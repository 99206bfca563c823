/*
 * Holds the plugin-ad config answer: data with a map from plugin package name to AdExtendBean,
 * plus rc. Each AdExtendBean repeats its own pkgName and carries aid, pid and adCount as received.
 */
package com.melvabex.dualapp.mine.task.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Response envelope of the plugin-ad config: per ad plugin package, the ad ids it shows.
 */
public class PluinAdConfigBean implements Serializable {

    private DataBean data;
    private int rc;

    public DataBean getData() {
        return data;
    }

    public int getRc() {
        return rc;
    }

    public static class DataBean implements Serializable {

        /**
         * A lookup for a package missing from the map gets null from Map.get, and adExtend itself
         * is null when the answer omits it.
         */
        private Map<String, AdExtendBean> adExtend;

        public Map<String, AdExtendBean> getAdExtend() {
            return adExtend;
        }

        public static class AdExtendBean implements Serializable {

            private String pkgName;
            private String aid;
            private String pid;
            private int adCount;

            public String getPkgName() {
                return pkgName;
            }

            public String getAid() {
                return aid;
            }

            public String getPid() {
                return pid;
            }

            public int getAdCount() {
                return adCount;
            }
        }
    }
}
