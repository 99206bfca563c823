/*
 * Gives BundlePostLoader the claim path and the caller's args; the answer is read into
 * TaskRewardsBean, the type ShowRewardsTask also reads.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.dualapp.mine.task.bean.TaskRewardsBean;

/**
 * Claims the reward of a task (args taskTypeId, taskId).
 */
public class TaskRewardLoader extends BundlePostLoader {

    public TaskRewardLoader(Context context, Bundle args) {
        super(context, "/freespace/task/get_reward", args, TaskRewardsBean.class);
    }
}
