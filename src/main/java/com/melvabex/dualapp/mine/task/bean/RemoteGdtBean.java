/*
 * Read-only holder for a list of advertised apps: RemoteGdtBean wraps a DataBean, which wraps the
 * AppAdBean entries, each giving a title, an icon URL and a package name. There are no setters, so
 * the values come from whoever constructs or deserializes the object.
 */
package com.melvabex.dualapp.mine.task.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The ads an ad plugin hands back through PluginAdService (code 1): the apps it advertises.
 */
public class RemoteGdtBean implements Serializable {

    /**
     * Null until filled, so callers reading getData().getAppAd() must check both levels.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<AppAdBean> appAd;

        public List<AppAdBean> getAppAd() {
            return appAd;
        }

        public static class AppAdBean implements Serializable {
            private String title;
            private String iconUrl;
            private String pkgName;

            public String getTitle() {
                return title;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getPkgName() {
                return pkgName;
            }
        }
    }
}
