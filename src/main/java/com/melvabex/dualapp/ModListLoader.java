package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.dualapp.mine.beans.ModListBean;

import org.json.JSONObject;

/**
 * Fetches one page (args pageNum, from 0) of the MOD gifts the user may unlock.
 * The request starts as soon as the loader is built; the result is null on any failure.
 */
public class ModListLoader extends AsyncTaskLoader<ModListBean> {
    private final Bundle args;

    public ModListLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
        forceLoad();
    }

    @Override
    public ModListBean loadInBackground() {
        try {
            JSONObject body = new JSONObject();
            body.put("pageNum", args.getInt("pageNum"));
            return JsonParser.fromJson(ApiClient.request("/freespace/task/get_mod_list", body.toString()), ModListBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
