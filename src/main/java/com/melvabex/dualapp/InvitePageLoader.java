/*
 * Posts an empty Bundle to the invite-page endpoint and parses the reply as an InvitePageBean.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.dualapp.mine.task.bean.InvitePageBean;

/**
 * Fetches the invite page: the user's own invite code, whether one is bound, what to share.
 */
public class InvitePageLoader extends BundlePostLoader {

    public InvitePageLoader(Context context) {
        super(context, "/freespace/task/get_invite_page", new Bundle(), InvitePageBean.class);
    }
}
