/*
 * Passes the caller's page args and the MOD-list path to BundlePostLoader, which reads the answer
 * into a ModListBean.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.dualapp.mine.beans.ModListBean;

/**
 * Fetches one page (args pageNum, from 0) of the MOD gifts the user may unlock.
 */
public class ModListLoader extends BundlePostLoader {

    public ModListLoader(Context context, Bundle args) {
        super(context, "/freespace/task/get_mod_list", args, ModListBean.class);
    }
}
