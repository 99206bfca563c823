package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.dualapp.mine.task.bean.TaskRewardsBean;

import org.json.JSONObject;

/**
 * Claims the reward of a task (args taskTypeId, taskId).
 * The request starts as soon as the loader is built; the result is null on any failure.
 */
public class TaskRewardLoader extends AsyncTaskLoader<TaskRewardsBean> {
    private final Bundle args;

    public TaskRewardLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
        forceLoad();
    }

    @Override
    public TaskRewardsBean loadInBackground() {
        try {
            JSONObject body = new JSONObject();
            body.put("taskTypeId", args.getInt("taskTypeId"));
            body.put("taskId", args.getString("taskId"));
            return JsonParser.fromJson(ApiClient.request("/freespace/task/get_reward", body.toString()), TaskRewardsBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
