package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.dualapp.mine.beans.EditInfoBean;

/**
 * Saves the changed profile fields the Bundle holds (iconUrl, nickname, gender, birthday).
 */
public class EditInfoLoader extends BundlePostLoader {

    public EditInfoLoader(Context context, Bundle args) {
        super(context, "/freespace/user/edit_info", args, EditInfoBean.class);
    }
}
