/*
 * Serializable holder for a response made of a status code rc, a message, an empty tips object and
 * a data object carrying a token, a host URL and a nested show-message flag with its text. The
 * accessors only store and return values and do no checks, so every field stays null, zero or
 * false until its setter runs.
 */
package com.melvabex.dualapp.extension.bean;

import java.io.Serializable;

/**
 * 七牛token
 */

public class QiNiuTokenBean implements Serializable {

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
     * Payload nested under data; any of its three fields is null until set.
     */
    public static class DataBean implements Serializable {

        private String hostUrl;
        private ShowMsgBean showMsg;
        private String token;

        public String getHostUrl() {
            return hostUrl;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public String getToken() {
            return token;
        }

        public void setHostUrl(String hostUrl) {
            this.hostUrl = hostUrl;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public static class ShowMsgBean implements Serializable {

            /**
             * The accessors are isIsShow and setIsShow, so the field name isShow appears inside
             * both accessor names.
             */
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
    }

    /**
     * Declares no fields, so an instance carries nothing beyond its presence.
     */
    public static class TipsBean implements Serializable {
    }
}
