/*
 * Posts profile edits through BundlePostLoader and starts a refresh of the stored user when the
 * save succeeds.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.dualapp.mine.beans.EditInfoBean;

/**
 * Saves the changed profile fields the Bundle holds (iconUrl, nickname, gender, birthday). Once
 * saved, the stored user is fetched again, so the profile shows what was saved.
 */
public class EditInfoLoader extends BundlePostLoader {

    public EditInfoLoader(Context context, Bundle args) {
        super(context, "/freespace/user/edit_info", args, EditInfoBean.class);
    }

    @Override
    public Object loadInBackground() {
        Object result = super.loadInBackground();
        // Only rc 0 counts as saved. A null or failed result is returned without a refresh.
        if (result != null && ((EditInfoBean) result).getRc() == 0) {
            new RefreshUserInfoTask().execute();
        }
        return result;
    }
}
