/*
 * Posts an empty JSON object to check_rewards and parses the answer into
 * CommonService.rewardsInfo. On failure the field keeps its older value, and that value is
 * returned.
 */
package com.melvabex.dualapp;

import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.mine.task.bean.CheckRewardsBean;

import org.json.JSONObject;

/**
 * Asks for the rewards not yet claimed; the answer is kept in CommonService.rewardsInfo.
 */
public class CheckRewardsTask implements ResultTask {

    @Override
    public Object execute(Object... params) {
        try {
            CommonService.rewardsInfo = JsonParser.fromJson(ApiClient.request("/freespace/task/check_rewards", new JSONObject().toString()), CheckRewardsBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonService.rewardsInfo;
    }
}
