package com.melvabex.dualapp.mine.task.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Response envelope of claiming a task's reward: the rewards given.
 */
public class TaskRewardsBean implements Serializable {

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

    public static class DataBean implements Serializable {

        private ShowMsgBean showMsg;
        private List<RewardsBean> rewards;

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public List<RewardsBean> getRewards() {
            return rewards;
        }

        public static class ShowMsgBean implements Serializable {

            private boolean isShow;
            private String msg;

            public boolean isIsShow() {
                return isShow;
            }

            public String getMsg() {
                return msg;
            }
        }

        /**
         * id is the key of the reward's picture in CommonService.stringCache.
         */
        public static class RewardsBean implements Serializable {

            private String id;
            private String picUrl;
            private String desc;

            public String getId() {
                return id;
            }

            public String getPicUrl() {
                return picUrl;
            }

            public String getDesc() {
                return desc;
            }
        }
    }
}
