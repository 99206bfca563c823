/*
 * A single callback that observers implement to hear of logins and logouts.
 */
package com.melvabex.dualapp;

import com.melvabex.dualapp.mine.beans.UserInfoBean;

/**
 * Told of each login change; null means logged out.
 */
public interface LoginObserver {
    void onLoginChanged(UserInfoBean userInfoBean);
}
