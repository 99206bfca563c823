/*
 * Serializable holder for a recommendation response: msg, rc, a TipsBean and a DataBean that pairs
 * a ShowMsgBean with a list of RecommendAppInfo entries. Each entry describes one downloadable app
 * by URL, version name and code, package, name, icon, size, minimum SDK and a list of integers for
 * GPU renderers. DownloadManagerActivity parses a download task's extra JSON into RecommendAppInfo
 * and reads its app icon, so this class's shape has to keep matching the JSON stored as task
 * extras. All fields default to null, 0 or false until set.
 */
package com.melvabex.dualapp.packagelauncher.bean;

import java.io.Serializable;
import java.util.List;

public class RecommendResponse implements Serializable {

    private DataBean data;
    private String msg;
    private int rc;
    private TipsBean tips;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
    }

    public TipsBean getTips() {
        return tips;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public void setTips(TipsBean tips) {
        this.tips = tips;
    }

    public static class DataBean implements Serializable{

        private ShowMsgBean showMsg;
        private List<RecommendAppInfo> apps;

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public List<RecommendAppInfo> getApps() {
            return apps;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        public void setApps(List<RecommendAppInfo> apps) {
            this.apps = apps;
        }

    }

    public static class RecommendAppInfo implements Serializable{

        private String downloadUrl;
        private String verName;
        private int verCode;
        private String pkgName;
        private String appName;
        private String appIcon;
        /**
         * Held as an int, so any value above Integer.MAX_VALUE cannot be represented here.
         */
        private int size;
        private int minSdk;
        private List<Integer> gpuRenderers;
        /**
         * Public with no accessor and not transient, so the selection flag is serialized along
         * with the app data.
         */
        public boolean isSelected;

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getVerName() {
            return verName;
        }

        public int getVerCode() {
            return verCode;
        }

        public String getPkgName() {
            return pkgName;
        }

        public String getAppName() {
            return appName;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public int getSize() {
            return size;
        }

        public int getMinSdk() {
            return minSdk;
        }

        public List<Integer> getGpuRenderers() {
            return gpuRenderers;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setVerName(String verName) {
            this.verName = verName;
        }

        public void setVerCode(int verCode) {
            this.verCode = verCode;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setAppIcon(String appIcon) {
            this.appIcon = appIcon;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setMinSdk(int minSdk) {
            this.minSdk = minSdk;
        }

        public void setGpuRenderers(List<Integer> gpuRenderers) {
            this.gpuRenderers = gpuRenderers;
        }

    }

    /**
     * Separate from DownLoadInfoResponse.DataBean.ShowMsgBean even though both hold the same msg
     * and isShow fields, so the two types are not interchangeable.
     */
    public static class ShowMsgBean implements Serializable{

        private String msg;
        private boolean isShow;

        public String getMsg() {
            return msg;
        }

        public boolean isIsShow() {
            return isShow;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setIsShow(boolean isShow) {
            this.isShow = isShow;
        }
    }

    /**
     * Carries no content; only null versus non-null is kept.
     */
    public static class TipsBean implements Serializable {
    }
}
