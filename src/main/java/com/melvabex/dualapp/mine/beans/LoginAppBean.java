/*
 * Holds the login answer as rc plus a DataBean that inherits showMsg and userInfo from
 * GetUserInfoBean's DataBean and adds the token string.
 */
package com.melvabex.dualapp.mine.beans;

import java.io.Serializable;

/**
 * Answer of login: the new token with the user's profile.
 */
public class LoginAppBean implements Serializable {

    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean extends GetUserInfoBean.DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
