/*
 * Gives BundlePostLoader the send-code path and the caller's args, and reads the answer into a
 * generic CommonResultBean.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.dualapp.mine.beans.CommonResultBean;

/**
 * Asks the server to send a login code to the Bundle's telephone.
 */
public class SendCodeLoader extends BundlePostLoader {

    public SendCodeLoader(Context context, Bundle args) {
        super(context, "/freespace/user/send_code", args, CommonResultBean.class);
    }
}
