/*
 * Pairs a login token with the user's profile so that AppPrefsStore saves and loads both together
 * under one ConfigStorage key; AppUserConfig treats an empty token as not logged in.
 */
package com.melvabex.dualapp.mine.beans;

import java.io.Serializable;

public class UserInfoWrapper implements Serializable {
    private static final long serialVersionUID = -3496979029493924435L;

    private String token;
    private UserInfoBean userInfoBean;

    public UserInfoWrapper(String token, UserInfoBean userInfoBean) {
        this.token = token;
        this.userInfoBean = userInfoBean;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }
}
