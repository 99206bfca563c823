/*
 * Gives BundlePostLoader the task-list path and a new empty Bundle, so nothing from args is sent;
 * the answer is read into TaskListsBean.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;

import com.melvabex.dualapp.mine.beans.TaskListsBean;

/**
 * Fetches the task list, the logged-in user's task states and MOD count.
 */
public class TaskListLoader extends BundlePostLoader {

    public TaskListLoader(Context context, Bundle args) {
        super(context, "/freespace/task/get_task_list", new Bundle(), TaskListsBean.class);
    }
}
