package com.melvabex.dualapp;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Reports that an advertised app was installed for a reward task: the bundle's adSource, taskId
 * and pkgName (the ad plugin's package).
 */
public class Action10Task implements ResultTask {

    @Override
    public Object execute(Object... params) {
        try {
            Bundle data = (Bundle) params[0];
            JSONObject json = new JSONObject();
            for (String key : data.keySet()) {
                json.put(key, data.get(key));
            }
            return ApiClient.request("/freespace/ad/report_install", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
