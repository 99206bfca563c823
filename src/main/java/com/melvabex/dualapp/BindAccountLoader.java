/*
 * Posts the args Bundle to the bind_account path through BundlePostLoader and parses the answer
 * into CommonResultBean.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.dualapp.mine.beans.CommonResultBean;

/**
 * Binds a phone (bindType 3, with its code), WeChat (1) or QQ (2) to the logged-in account.
 */
public class BindAccountLoader extends BundlePostLoader {

    public BindAccountLoader(Context context, Bundle args) {
        super(context, "/freespace/user/bind_account", args, CommonResultBean.class);
    }
}
