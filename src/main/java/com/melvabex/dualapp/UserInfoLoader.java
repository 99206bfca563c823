/*
 * Gives BundlePostLoader the same profile path that RefreshUserInfoTask calls, with the caller's
 * args, and reads the answer into GetUserInfoBean.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.dualapp.mine.beans.GetUserInfoBean;

/**
 * Fetches the logged-in user's profile.
 */
public class UserInfoLoader extends BundlePostLoader {

    public UserInfoLoader(Context context, Bundle args) {
        super(context, "/freespace/user/get_user_info", args, GetUserInfoBean.class);
    }
}
