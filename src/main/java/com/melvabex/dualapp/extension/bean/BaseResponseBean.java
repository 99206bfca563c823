/*
 * Read-only holder of the shared envelope: every field is private, with a getter and no setter.
 * DataBean and ShowMsgBean are public nested types, so other answers, such as GetUserInfoBean, put
 * ShowMsgBean inside their own data.
 */
package com.melvabex.dualapp.extension.bean;

import java.io.Serializable;

/**
 * The envelope every backend answer has: rc (0 is success), msg, and data with a message the
 * app may show.
 */
public class BaseResponseBean implements Serializable {

    private int rc;
    private String msg;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private ShowMsgBean showMsg;

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }
    }

    public static class ShowMsgBean implements Serializable {
        private boolean isShow;
        private String msg;

        /**
         * Getter named in is-form over the boolean field isShow; when it returns true, the
         * answer's msg is meant for the user.
         */
        public boolean isIsShow() {
            return isShow;
        }

        public String getMsg() {
            return msg;
        }
    }
}
