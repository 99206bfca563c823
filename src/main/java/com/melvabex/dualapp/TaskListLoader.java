package com.melvabex.dualapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.dualapp.mine.beans.TaskListsBean;

/**
 * Fetches the task list, the logged-in user's task states and MOD count. The request starts as
 * soon as the loader is built; the result is null on any failure.
 */
public class TaskListLoader extends AsyncTaskLoader<TaskListsBean> {

    public TaskListLoader(Context context, Bundle args) {
        super(context);
        forceLoad();
    }

    @Override
    public TaskListsBean loadInBackground() {
        try {
            return JsonParser.fromJson(ApiClient.request("/freespace/task/get_task_list", "{}"), TaskListsBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
