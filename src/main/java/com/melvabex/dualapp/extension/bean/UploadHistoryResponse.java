/*
 * Serializable holder for a paged upload-history response: a status code rc, a message, an empty
 * tips object and a data object. The data groups storage figures in ContainerInfoBean, a
 * show-message flag with its text, a list of ExtensionPluginInfo entries and a next-page URL. The
 * accessors only store and return references, so getUploadInfo hands back the same list object
 * that was set, not a copy.
 */
package com.melvabex.dualapp.extension.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 上传记录请求的返回数据
 */

public class UploadHistoryResponse implements Serializable {

    private DataBean data;
    private String msg;
    private int rc;
    private UploadHistoryTipsBean tips;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
    }

    public UploadHistoryTipsBean getTips() {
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

    public void setTips(UploadHistoryTipsBean tips) {
        this.tips = tips;
    }

    public static class DataBean implements Serializable {

        /**
         * Unlike the other beans, these four fields are public, so they can be read or written
         * directly as well as through the accessors.
         */
        public ContainerInfoBean containerInfo;
        public String nextPageUrl;
        public ShowMsgBean showMsg;
        /**
         * Null until set, and getUploadInfo then returns null rather than an empty list.
         */
        public List<ExtensionPluginInfo> uploadInfo;

        public ContainerInfoBean getContainerInfo() {
            return containerInfo;
        }

        public String getNextPageUrl() {
            return nextPageUrl;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public List<ExtensionPluginInfo> getUploadInfo() {
            return uploadInfo;
        }

        public void setContainerInfo(ContainerInfoBean containerInfo) {
            this.containerInfo = containerInfo;
        }

        public void setNextPageUrl(String nextPageUrl) {
            this.nextPageUrl = nextPageUrl;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        public void setUploadInfo(List<ExtensionPluginInfo> uploadInfo) {
            this.uploadInfo = uploadInfo;
        }
    }

    public static class ContainerInfoBean implements Serializable {

        /**
         * Default Java serialization keys on field names, so renaming UsedContainer or any other
         * field here stops earlier serialized instances from reading back.
         */
        private float UsedContainer;
        private boolean hasBuyContainer;
        private float hasContainer;

        public float getHasContainer() {
            return hasContainer;
        }

        public float getUsedContainer() {
            return UsedContainer;
        }

        public boolean isHasBuyContainer() {
            return hasBuyContainer;
        }

        public void setHasBuyContainer(boolean hasBuyContainer) {
            this.hasBuyContainer = hasBuyContainer;
        }

        public void setHasContainer(float hasContainer) {
            this.hasContainer = hasContainer;
        }

        public void setUsedContainer(float UsedContainer) {
            this.UsedContainer = UsedContainer;
        }
    }

    /**
     * Has the same shape as the ShowMsgBean types in the other beans but is a distinct class, so
     * instances are not interchangeable.
     */
    public static class ShowMsgBean implements Serializable {

        private boolean isShow;
        private String msg;

        public String getMsg() {
            return msg;
        }

        public boolean isIsShow() {
            return isShow;
        }

        public void setIsShow(boolean isShow) {
            this.isShow = isShow;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * Empty type that holds no data.
     */
    public static class UploadHistoryTipsBean implements Serializable {
    }
}
