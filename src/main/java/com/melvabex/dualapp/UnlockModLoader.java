/*
 * Gives BundlePostLoader the unlock path and the caller's args, with the game ids as one
 * comma-joined string; the answer is read into UnlockModBean.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.dualapp.mine.beans.UnlockModBean;

/**
 * Unlocks the MODs of the games in args gameIds ("12,34").
 */
public class UnlockModLoader extends BundlePostLoader {

    public UnlockModLoader(Context context, Bundle args) {
        super(context, "/freespace/task/unlock_mod", args, UnlockModBean.class);
    }
}
