/*
 * Holds one invite-page response as plain Serializable data. It has the data, msg, rc and tips
 * envelope. Its data block holds a share target, a set of image URLs, the invite code, two
 * invite-code flags and a show-message block. Each nested class keeps string or boolean fields
 * behind plain accessors with no checks, so unset strings stay null and unset flags stay false.
 */
package com.melvabex.dualapp.mine.task.bean;

import java.io.Serializable;

public class InvitePageBean implements Serializable {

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

        /**
         * target and imgUrls are null until set, so reading a title or URL through them needs a
         * null check first.
         */
        private TargetBean target;
        private ImgUrlsBean imgUrls;
        private String inviteCode;
        /**
         * hasSetInviteCode and setInviteExpire are independent flags; nothing here keeps them
         * consistent with inviteCode.
         */
        private boolean hasSetInviteCode;
        private boolean setInviteExpire;
        private ShowMsgBean showMsg;

        public TargetBean getTarget() {
            return target;
        }

        public ImgUrlsBean getImgUrls() {
            return imgUrls;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        /**
         * Boolean getters add the is prefix to the field name, which gives isHasSetInviteCode and
         * isSetInviteExpire.
         */
        public boolean isHasSetInviteCode() {
            return hasSetInviteCode;
        }

        public boolean isSetInviteExpire() {
            return setInviteExpire;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setTarget(TargetBean target) {
            this.target = target;
        }

        public void setImgUrls(ImgUrlsBean imgUrls) {
            this.imgUrls = imgUrls;
        }

        public void setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        public void setHasSetInviteCode(boolean hasSetInviteCode) {
            this.hasSetInviteCode = hasSetInviteCode;
        }

        /**
         * Named setSetInviteExpire because the field name itself starts with set.
         */
        public void setSetInviteExpire(boolean setInviteExpire) {
            this.setInviteExpire = setInviteExpire;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        /**
         * Four sharing strings, namely description, icon URL, share URL and title, stored as given
         * with no URL checks.
         */
        public static class TargetBean implements Serializable{

            private String desc;
            private String iconUrl;
            private String shareUrl;
            private String title;

            public String getDesc() {
                return desc;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getShareUrl() {
                return shareUrl;
            }

            public String getTitle() {
                return title;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public void setShareUrl(String shareUrl) {
                this.shareUrl = shareUrl;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        /**
         * Four image URL strings under the names btn1, btn2, reward and bg; this class only stores
         * them.
         */
        public static class ImgUrlsBean implements Serializable{

            private String btn1;
            private String reward;
            private String btn2;
            private String bg;

            public String getBtn1() {
                return btn1;
            }

            public String getReward() {
                return reward;
            }

            public String getBtn2() {
                return btn2;
            }

            public String getBg() {
                return bg;
            }

            public void setBtn1(String btn1) {
                this.btn1 = btn1;
            }

            public void setReward(String reward) {
                this.reward = reward;
            }

            public void setBtn2(String btn2) {
                this.btn2 = btn2;
            }

            public void setBg(String bg) {
                this.bg = bg;
            }
        }

        /**
         * Same shape as the ShowMsgBean in the other beans here, but a separate nested type.
         */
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

    /**
     * Has no fields; a tips value is either present or null.
     */
    public static class TipsBean implements Serializable{
    }
}
