package com.melvabex.dualapp;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.dualapp.mine.task.bean.InvitePageBean;

/**
 * Fetches the invite page: the user's own invite code, whether one is bound, what to share.
 * The request starts as soon as the loader is built; the result is null on any failure.
 */
public class InvitePageLoader extends AsyncTaskLoader<InvitePageBean> {

    public InvitePageLoader(Context context) {
        super(context);
        forceLoad();
    }

    @Override
    public InvitePageBean loadInBackground() {
        try {
            return JsonParser.fromJson(ApiClient.request("/freespace/task/get_invite_page", "{}"), InvitePageBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
