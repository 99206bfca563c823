/*
 * Holds the profile answer as rc plus data, where data carries a ShowMsgBean taken from
 * BaseResponseBean and the user's UserInfoBean. Its DataBean is public and is extended by
 * LoginAppBean's DataBean, which adds the token.
 */
package com.melvabex.dualapp.mine.beans;

import com.melvabex.dualapp.extension.bean.BaseResponseBean;

import java.io.Serializable;

/**
 * Answer of get_user_info: the logged-in user's profile.
 */
public class GetUserInfoBean implements Serializable {

    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private BaseResponseBean.ShowMsgBean showMsg;
        private UserInfoBean userInfo;

        public BaseResponseBean.ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }
    }
}
