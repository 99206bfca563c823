/*
 * Requests the discovery list with isChange false and keeps the parsed reply in a shared field.
 */
package com.melvabex.dualapp;

import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.extension.bean.ExtensionFIndResponse;

import org.json.JSONObject;

/**
 * Fetches the recommended extensions into CommonService.extensionInfo.
 */
public class FetchRecommendedExtensionsTask implements ResultTask {

    @Override
    public Object execute(Object... params) {
        try {
            JSONObject json = new JSONObject();
            json.put("isChange", false);
            // The reply is stored whatever its rc, and a parse failure stores null. Only an
            // exception from the request keeps the earlier value.
            CommonService.extensionInfo = JsonParser.fromJson(ApiClient.request("/freespace/discovery/get_list", json.toString()), ExtensionFIndResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonService.extensionInfo;
    }
}
