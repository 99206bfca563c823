/*
 * Holds the recommended extensions answer: data with one list of RecommendExtsBean. Each entry is
 * a read-only record of the extension's ids, title, authorship, target app, purchase state and
 * pictures. Unlike the other answers in this package it has no rc field, so success cannot be read
 * from it; callers have only data and its list to go on.
 */
package com.melvabex.dualapp.extension.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Response envelope of the recommended extensions (discovery tab, per-app page footer).
 */
public class ExtensionFIndResponse implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private List<RecommendExtsBean> recommendExts;

        public List<RecommendExtsBean> getRecommendExts() {
            return recommendExts;
        }

        /**
         * One recommended extension: pkgName is the plugin's package, appPkgName the app it extends.
         */
        public static class RecommendExtsBean implements Serializable {

            /**
             * extId together with verCode names one version of an extension;
             * ExtensionDetailInfoResponse's base info carries the same pair.
             */
            private int extId;
            /**
             * extCType, status and authLevel are raw ints with no mapping in this class.
             */
            private int extCType;
            private String title;
            private String author;
            private String authorIcon;
            /**
             * desc is carried here but not in the detail base info, which has content instead.
             */
            private String desc;
            private int verCode;
            private String pkgName;
            private String appPkgName;
            private int status;
            private int authLevel;
            private int price;
            private boolean hasBought;
            private List<String> pics;

            public int getExtId() {
                return extId;
            }

            public int getExtCType() {
                return extCType;
            }

            public String getTitle() {
                return title;
            }

            public String getAuthor() {
                return author;
            }

            public String getAuthorIcon() {
                return authorIcon;
            }

            public String getDesc() {
                return desc;
            }

            public int getVerCode() {
                return verCode;
            }

            public String getPkgName() {
                return pkgName;
            }

            public String getAppPkgName() {
                return appPkgName;
            }

            public int getStatus() {
                return status;
            }

            public int getAuthLevel() {
                return authLevel;
            }

            public int getPrice() {
                return price;
            }

            public boolean isHasBought() {
                return hasBought;
            }

            public List<String> getPics() {
                return pics;
            }
        }
    }
}
