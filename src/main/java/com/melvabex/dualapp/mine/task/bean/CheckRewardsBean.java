/*
 * Holds one reward-check response as plain Serializable data. It uses the same data, msg, rc and
 * tips envelope as the other beans in this package. Its data block carries a show-message block,
 * an isReceive flag and a list of unreceived items, each a description and a picture id. Accessors
 * only store and return values.
 */
package com.melvabex.dualapp.mine.task.bean;

import java.io.Serializable;
import java.util.List;

public class CheckRewardsBean implements Serializable {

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
        private boolean isReceive;
        /**
         * Null until setUnreceivedList runs; the getter hands back this stored list itself.
         */
        private List<UnreceivedListBean> unreceivedList;

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        /**
         * Returns isReceive, which is false until setIsReceive runs.
         */
        public boolean isIsReceive() {
            return isReceive;
        }

        public List<UnreceivedListBean> getUnreceivedList() {
            return unreceivedList;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        public void setIsReceive(boolean isReceive) {
            this.isReceive = isReceive;
        }

        public void setUnreceivedList(List<UnreceivedListBean> unreceivedList) {
            this.unreceivedList = unreceivedList;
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

        /**
         * Pairs a description with a picture id, both strings; nothing here resolves the id to an
         * image.
         */
        public static class UnreceivedListBean implements Serializable{

            private String desc;
            private String picId;

            public String getDesc() {
                return desc;
            }

            public String getPicId() {
                return picId;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setPicId(String picId) {
                this.picId = picId;
            }
        }
    }

    /**
     * Empty like the TipsBean in AdConfingBean, but a separate type.
     */
    public static class TipsBean implements Serializable{
    }
}
