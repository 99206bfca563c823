/*
 * Sends the installed versionCode as verCode to check_version and stores the parsed answer in
 * CommonService.checkVersionInfo. Any failure is only printed, so execute returns whatever that
 * field held before.
 */
package com.melvabex.dualapp;

import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.mine.beans.CheckVersionBean;

import org.json.JSONObject;

/**
 * Asks whether a newer version of the app exists; the answer is kept in
 * CommonService.checkVersionInfo.
 */
public class CheckVersionTask implements ResultTask {

    @Override
    public Object execute(Object... params) {
        try {
            JSONObject json = new JSONObject();
            // This is the versionCode of the app's own package, read through MyApp's
            // PackageManager.
            json.put("verCode", MyApp.getApp().getPackageManager().getPackageInfo(MyApp.getApp().getPackageName(), 0).versionCode);
            CommonService.checkVersionInfo = JsonParser.fromJson(ApiClient.request("/freespace/common/check_version", json.toString()), CheckVersionBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonService.checkVersionInfo;
    }
}
