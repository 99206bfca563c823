/*
 * Fetches the profile with an empty JSON body. When the answer parses, it stores the profile in
 * AppUserConfig under the token already held.
 */
package com.melvabex.dualapp;

import com.melvabex.dualapp.mine.beans.GetUserInfoBean;
import com.melvabex.dualapp.mine.beans.UserInfoBean;
import com.melvabex.dualapp.mine.beans.UserInfoWrapper;
import com.melvabex.dualapp.mine.database.AppUserConfig;

import org.json.JSONObject;

public class RefreshUserInfoTask implements ResultTask {

    /**
     * Returns the parsed GetUserInfoBean, or null if the request or parsing throws. The cached
     * user info is replaced only on a non-null parse, and the stored token is kept.
     */
    @Override
    public Object execute(Object... params) {
        Object result = null;
        try {
            String json = ApiClient.request("/freespace/user/get_user_info", new JSONObject().toString());
            // A null parse skips the update. A null getData() or getUserInfo() throws and lands in
            // the catch, so the result stays null.
            if (JsonParser.fromJson(json, GetUserInfoBean.class) != null) {
                UserInfoBean userInfoBean = JsonParser.fromJson(json, GetUserInfoBean.class).getData().getUserInfo();
                // Pairs the new info with the current token, and the wrapper replaces the cached
                // one as a whole.
                UserInfoWrapper wrapper = new UserInfoWrapper(AppUserConfig.getInstance().getToken(),
                        userInfoBean);
                AppUserConfig.getInstance().updateUserInfo(wrapper);
            }
            result = JsonParser.fromJson(json, GetUserInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
