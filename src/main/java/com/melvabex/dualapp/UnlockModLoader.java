package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.dualapp.mine.beans.UnlockModBean;

import org.json.JSONObject;

/**
 * Unlocks the MODs of the games in args gameIds ("12,34").
 * The request starts as soon as the loader is built; the result is null on any failure.
 */
public class UnlockModLoader extends AsyncTaskLoader<UnlockModBean> {
    private final Bundle args;

    public UnlockModLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
        forceLoad();
    }

    @Override
    public UnlockModBean loadInBackground() {
        try {
            JSONObject body = new JSONObject();
            body.put("gameIds", args.getString("gameIds"));
            return JsonParser.fromJson(ApiClient.request("/freespace/task/unlock_mod", body.toString()), UnlockModBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
