/*
 * Reads a TaskRewardsBean from the Bundle in params[0] and opens TaskFinishActivity from the
 * application context with a copy of its reward list. Any failure is printed and the screen is not
 * opened; the task always returns null.
 */
package com.melvabex.dualapp;

import android.os.Bundle;

import com.melvabex.dualapp.mine.task.activity.TaskFinishActivity;
import com.melvabex.dualapp.mine.task.bean.TaskRewardsBean;

import java.util.ArrayList;

/**
 * Opens the celebration screen with the rewards just claimed (the bundle's "params").
 */
public class ShowRewardsTask implements ResultTask {

    @Override
    public Object execute(Object... params) {
        try {
            TaskRewardsBean rewards = (TaskRewardsBean) ((Bundle) params[0]).getSerializable("params");
            TaskFinishActivity.launch(MyApp.getApp(), null, new ArrayList<>(rewards.getData().getRewards()), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
