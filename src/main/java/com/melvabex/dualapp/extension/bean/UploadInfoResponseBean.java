/*
 * Serializable holder for the reply to an upload: a status code rc, a message, an empty tips
 * object and data that pairs an ExtensionInfo with a show-message flag and its text. ExtensionInfo
 * carries an integer extId and verCode. Both default to 0 when never set, so a 0 cannot be told
 * apart from an absent value.
 */
package com.melvabex.dualapp.extension.bean;

import java.io.Serializable;

/**
 * 上传返回bean
 */

public class UploadInfoResponseBean implements Serializable {

    private DataBean data;
    private String msg;
    private int rc;
    private UploadInfoTipsBean tips;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
    }

    public UploadInfoTipsBean getTips() {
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

    public void setTips(UploadInfoTipsBean tips) {
        this.tips = tips;
    }

    public static class DataBean implements Serializable {

        /**
         * Null until setExtInfo is called, so a caller reading getExtInfo().getExtId() must check
         * for null first.
         */
        private ExtensionInfo extInfo;
        private ShowMsgBean showMsg;

        public ExtensionInfo getExtInfo() {
            return extInfo;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setExtInfo(ExtensionInfo extInfo) {
            this.extInfo = extInfo;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

    }

    public static class ExtensionInfo implements Serializable {

        private int extId;
        private int verCode;

        public int getExtId() {
            return extId;
        }

        public int getVerCode() {
            return verCode;
        }

        public void setExtId(int extId) {
            this.extId = extId;
        }

        public void setVerCode(int verCode) {
            this.verCode = verCode;
        }
    }

    /**
     * Has the same shape as the ShowMsgBean nested in the other beans but is a distinct class, so
     * values must be copied field by field between them.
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
     * Has no fields.
     */
    public static class UploadInfoTipsBean implements Serializable {
    }
}
