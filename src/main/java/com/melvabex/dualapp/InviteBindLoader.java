package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.dualapp.extension.bean.BaseResponseBean;

import org.json.JSONObject;

/**
 * Binds another user's invite code (args inviteCode) to the user.
 * The request starts as soon as the loader is built; the result is null on any failure.
 */
public class InviteBindLoader extends AsyncTaskLoader<BaseResponseBean> {
    private final Bundle args;

    public InviteBindLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
        forceLoad();
    }

    @Override
    public BaseResponseBean loadInBackground() {
        try {
            JSONObject body = new JSONObject();
            body.put("inviteCode", args.getString("inviteCode"));
            return JsonParser.fromJson(ApiClient.request("/freespace/task/bind_invite_code", body.toString()), BaseResponseBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
