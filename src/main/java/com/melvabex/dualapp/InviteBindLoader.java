/*
 * Posts the args Bundle to the invite-binding endpoint and parses the reply as a BaseResponseBean.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.dualapp.extension.bean.BaseResponseBean;

/**
 * Binds another user's invite code (args inviteCode) to the user.
 */
public class InviteBindLoader extends BundlePostLoader {

    public InviteBindLoader(Context context, Bundle args) {
        super(context, "/freespace/task/bind_invite_code", args, BaseResponseBean.class);
    }
}
