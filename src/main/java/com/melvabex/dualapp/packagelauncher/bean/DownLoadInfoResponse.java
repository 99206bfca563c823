/*
 * Serializable holder for a download-info response. The top level carries msg, rc, a DataBean and
 * a TipsBean. DataBean carries the download URL, app package name, version code and a nested
 * ShowMsgBean with a message and a show flag. Every field is plain get/set with no defaults beyond
 * Java's, so absent values read as null, 0 or false. No serialVersionUID is declared, so adding,
 * removing or retyping a field changes the computed one and breaks reading instances serialized
 * before the change.
 */
package com.melvabex.dualapp.packagelauncher.bean;

import java.io.Serializable;

public class DownLoadInfoResponse implements Serializable {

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

    /**
     * Nested beans implement Serializable because Java serialization of the outer object throws
     * NotSerializableException when it reaches a non-null field whose type does not.
     */
    public static class DataBean implements Serializable{

        private ShowMsgBean showMsg;
        private String downloadUrl;
        private String appPkgName;
        private int verCode;

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getAppPkgName() {
            return appPkgName;
        }

        public int getVerCode() {
            return verCode;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setAppPkgName(String appPkgName) {
            this.appPkgName = appPkgName;
        }

        public void setVerCode(int verCode) {
            this.verCode = verCode;
        }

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
    }

    /**
     * Declares no fields, so a tips object carries no content; only whether it is null is kept.
     */
    public static class TipsBean implements Serializable{
    }
}
