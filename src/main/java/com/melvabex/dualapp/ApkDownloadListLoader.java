/*
 * Background loader that returns the stored download tasks of type 2 from DownloadDao;
 * loadInBackground just calls loadTasks, which can also be called directly.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.download.task.DownloadTask;

import java.util.List;

/**
 * Loads download tasks whose type is 2. forceLoad in the constructor starts the background load as
 * soon as the loader is created.
 */
public class ApkDownloadListLoader extends AsyncTaskLoader {
    public ApkDownloadListLoader(Context context) {
        super(context);
        forceLoad();
    }

    public List<DownloadTask> loadTasks() {
        // The type is passed as a bound argument to the selection, not written into it.
        return DownloadDao.query(getContext(), "type = ? ", new String[]{String.valueOf(2)});
    }

    @Override
    public Object loadInBackground() {
        return loadTasks();
    }
}
