/*
 * Turns every entry of the Bundle in params[0] into a JSON field and posts the result to path().
 * It returns the server's text, or null on any error. Subclasses change only the path.
 */
package com.melvabex.dualapp;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Reports how many ads an ad plugin gave: the bundle's adSource, adCount and pkgName.
 */
public class ReportAdCountTask implements ResultTask {

    protected String path() {
        return "/freespace/ad/report_count";
    }

    @Override
    public Object execute(Object... params) {
        try {
            // A missing first parameter, or one that is not a Bundle, throws here, and the report
            // returns null.
            Bundle data = (Bundle) params[0];
            JSONObject json = new JSONObject();
            for (String key : data.keySet()) {
                json.put(key, data.get(key));
            }
            return ApiClient.request(path(), json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
