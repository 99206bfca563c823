/*
 * Hands the login path and the caller's args to BundlePostLoader, which reads the answer into a
 * LoginAppBean.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.dualapp.mine.beans.LoginAppBean;

/**
 * Logs in by phone and code (type telephone) or by a WeChat or QQ authCode.
 */
public class LoginLoader extends BundlePostLoader {

    public LoginLoader(Context context, Bundle args) {
        super(context, "/freespace/user/login", args, LoginAppBean.class);
    }
}
