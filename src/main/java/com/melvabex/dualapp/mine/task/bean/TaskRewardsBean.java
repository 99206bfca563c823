/*
 * Read-only result of claiming a task's reward: rc is the response code, and DataBean holds a
 * message to show plus the list of rewards, each with an id, a picture URL and a description.
 */
package com.melvabex.dualapp.mine.task.bean;

import com.melvabex.dualapp.extension.bean.BaseResponseBean;

import java.io.Serializable;
import java.util.List;

/**
 * Response envelope of claiming a task's reward: the rewards given.
 */
public class TaskRewardsBean implements Serializable {

    private DataBean data;
    /**
     * Zero until filled, since an int field defaults to 0.
     */
    private int rc;

    public DataBean getData() {
        return data;
    }

    public int getRc() {
        return rc;
    }

    public static class DataBean implements Serializable {

        /**
         * Uses the shared message type from BaseResponseBean rather than a type of its own.
         */
        private BaseResponseBean.ShowMsgBean showMsg;
        private List<RewardsBean> rewards;

        public BaseResponseBean.ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public List<RewardsBean> getRewards() {
            return rewards;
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
