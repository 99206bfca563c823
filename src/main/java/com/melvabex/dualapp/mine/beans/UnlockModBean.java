/*
 * Has the same outer shape as TaskTabBean's response, but its data part holds a show-or-hide
 * message and an int surplusModCount in place of a tab list. Getters and setters pass values
 * through unchanged and check nothing. The nested ShowMsgBean and the empty TipsBean are separate
 * types from the same-named ones in TaskTabBean, so one cannot be assigned where the other is
 * expected.
 */
package com.melvabex.dualapp.mine.beans;

import java.io.Serializable;

public class UnlockModBean implements Serializable {

    private DataBean data;
    private String msg;
    private int rc;
    private TipsBean tips;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public TipsBean getTips() {
        return tips;
    }

    public void setTips(TipsBean tips) {
        this.tips = tips;
    }

    public static class DataBean implements Serializable{

        private ShowMsgBean showMsg;
        /**
         * Stays 0 until setSurplusModCount is called, so a 0 here cannot tell an unset count from
         * a real zero.
         */
        private int surplusModCount;

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        public int getSurplusModCount() {
            return surplusModCount;
        }

        public void setSurplusModCount(int surplusModCount) {
            this.surplusModCount = surplusModCount;
        }

        public static class ShowMsgBean implements Serializable{

            private boolean isShow;
            private String msg;

            /**
             * The getter isIsShow paired with the setter setIsShow gives the bean property the
             * name isShow, which matches the field.
             */
            public boolean isIsShow() {
                return isShow;
            }

            public void setIsShow(boolean isShow) {
                this.isShow = isShow;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }
        }
    }

    public static class TipsBean implements Serializable{
    }
}
