/*
 * Holds a response with an int rc, a message, a data part and an empty tips part; the data part
 * carries a show-or-hide message and a list of tabs, each with an id, a name and a URL. Instances
 * are filled and read only through plain setters and getters with no checks, so any field may be
 * null or zero until it is set. Every nested type implements Serializable, which Java
 * serialization of the outer object needs for each field it reaches.
 */
package com.melvabex.dualapp.mine.beans;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape, and
 * adding or renaming fields changes it.
 */
public class TaskTabBean implements Serializable {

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

    public static class DataBean implements Serializable {

        private ShowMsgBean showMsg;
        /**
         * Serializing this bean also needs the List instance assigned here to be serializable;
         * getTabList returns null until setTabList is called.
         */
        private List<TabListBean> tabList;
        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        public List<TabListBean> getTabList() {
            return tabList;
        }

        public void setTabList(List<TabListBean> tabList) {
            this.tabList = tabList;
        }

        public static class ShowMsgBean implements Serializable{

            private boolean isShow;
            private String msg;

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

        public static class TabListBean implements Serializable {

            private int tabId;
            private String tabName;
            private String tabUrl;

            public int getTabId() {
                return tabId;
            }

            public void setTabId(int tabId) {
                this.tabId = tabId;
            }

            public String getTabName() {
                return tabName;
            }

            public void setTabName(String tabName) {
                this.tabName = tabName;
            }

            public String getTabUrl() {
                return tabUrl;
            }

            public void setTabUrl(String tabUrl) {
                this.tabUrl = tabUrl;
            }
        }
    }

    public static class TipsBean implements Serializable {
    }
}
