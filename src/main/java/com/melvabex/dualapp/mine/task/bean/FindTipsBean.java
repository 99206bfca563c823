/*
 * Holds one tips-lookup response as plain Serializable data: data, msg and rc with no tips field,
 * plus a data block with an update flag, an integer update time and a show-message block.
 * Accessors only store and return values.
 */
package com.melvabex.dualapp.mine.task.bean;

import java.io.Serializable;

/**
 * Unlike the other response beans in this package it has no tips member, so code written against
 * their shape cannot call getTips here.
 */
public class FindTipsBean implements Serializable {

    private DataBean data;
    private String msg;
    private int rc;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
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

    public static class DataBean implements Serializable{

        private boolean hasUpdate;
        private ShowMsgBean showMsg;
        /**
         * Stored as a bare int with no unit given in this class; 0 until set.
         */
        private int updateTime;

        public boolean isHasUpdate() {
            return hasUpdate;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public int getUpdateTime() {
            return updateTime;
        }

        public void setHasUpdate(boolean hasUpdate) {
            this.hasUpdate = hasUpdate;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        public void setUpdateTime(int updateTime) {
            this.updateTime = updateTime;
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
}
