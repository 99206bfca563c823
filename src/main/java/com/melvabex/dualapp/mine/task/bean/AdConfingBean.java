/*
 * Holds one ad-configuration response as plain Serializable data. The outer envelope has data,
 * msg, rc and tips. The data block has a list refresh delay, a show-message block and two
 * placement groups, BaiduBean and GdtBean. Both groups have aid, page title and tips, ad count,
 * placement id and dilution count, and BaiduBean adds watchAdTime and a list of target
 * descriptions. Every member is a plain getter or setter with no checks, so any field that is
 * never set stays null, 0 or false.
 */
package com.melvabex.dualapp.mine.task.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable so it can travel in an intent or bundle; each nested class here also implements
 * Serializable.
 */
public class AdConfingBean implements Serializable {

    private DataBean data;
    private String msg;
    /**
     * rc and msg are only stored here; nothing in this class interprets them.
     */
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
     * baidu, gdt and showMsg are each null until their setter runs, so callers reaching into them
     * need a null check.
     */
    public static class DataBean implements Serializable{

        private int listRefreshDelayTime;
        private BaiduBean baidu;
        private ShowMsgBean showMsg;
        private GdtBean gdt;

        public int getListRefreshDelayTime() {
            return listRefreshDelayTime;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setListRefreshDelayTime(int listRefreshDelayTime) {
            this.listRefreshDelayTime = listRefreshDelayTime;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        public GdtBean getGdt() {
            return gdt;
        }

        public void setGdt(GdtBean gdt) {
            this.gdt = gdt;
        }

        public BaiduBean getBaidu() {
            return baidu;
        }

        public void setBaidu(BaiduBean baidu) {
            this.baidu = baidu;
        }


        /**
         * Has BaiduBean's fields minus watchAdTime and targetDescList, but the two are separate
         * types and cannot stand in for one another.
         */
        public static class GdtBean implements Serializable {

            private String aid;
            private String pageTips;
            private int adCount;
            private String pageTitle;
            private String placementId;
            private int dilutionCount;

            public String getAid() {
                return aid;
            }

            public String getPageTips() {
                return pageTips;
            }

            public int getAdCount() {
                return adCount;
            }

            public String getPageTitle() {
                return pageTitle;
            }

            public String getPlacementId() {
                return placementId;
            }

            public int getDilutionCount() {
                return dilutionCount;
            }

            public void setAid(String aid) {
                this.aid = aid;
            }

            public void setPageTips(String pageTips) {
                this.pageTips = pageTips;
            }

            public void setAdCount(int adCount) {
                this.adCount = adCount;
            }

            public void setPageTitle(String pageTitle) {
                this.pageTitle = pageTitle;
            }

            public void setPlacementId(String placementId) {
                this.placementId = placementId;
            }

            public void setDilutionCount(int dilutionCount) {
                this.dilutionCount = dilutionCount;
            }
        }

        public static class BaiduBean implements Serializable {

            private String aid;
            private String pageTips;
            private int adCount;
            private String pageTitle;
            private int watchAdTime;
            private String placementId;
            private int dilutionCount;
            /**
             * The getter returns this stored list itself, so changes a caller makes to it show
             * through this bean.
             */
            private List<String> targetDescList;

            public String getAid() {
                return aid;
            }

            public String getPageTips() {
                return pageTips;
            }

            public int getAdCount() {
                return adCount;
            }

            public String getPageTitle() {
                return pageTitle;
            }

            public int getWatchAdTime() {
                return watchAdTime;
            }

            public String getPlacementId() {
                return placementId;
            }

            public int getDilutionCount() {
                return dilutionCount;
            }

            public List<String> getTargetDescList() {
                return targetDescList;
            }

            public void setAid(String aid) {
                this.aid = aid;
            }

            public void setPageTips(String pageTips) {
                this.pageTips = pageTips;
            }

            public void setAdCount(int adCount) {
                this.adCount = adCount;
            }

            public void setPageTitle(String pageTitle) {
                this.pageTitle = pageTitle;
            }

            public void setWatchAdTime(int watchAdTime) {
                this.watchAdTime = watchAdTime;
            }

            public void setPlacementId(String placementId) {
                this.placementId = placementId;
            }

            public void setDilutionCount(int dilutionCount) {
                this.dilutionCount = dilutionCount;
            }

            public void setTargetDescList(List<String> targetDescList) {
                this.targetDescList = targetDescList;
            }
        }

        /**
         * A nested type of its own; the ShowMsgBean classes in the other beans of this package
         * have the same shape but are distinct types.
         */
        public static class ShowMsgBean implements Serializable{

            private String msg;
            private boolean isShow;

            public String getMsg() {
                return msg;
            }

            /**
             * Named isIsShow after the isShow field; returns false until setIsShow runs.
             */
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
     * Has no fields, so a tips value carries nothing beyond being present or null.
     */
    public static class TipsBean implements Serializable{
    }
}
