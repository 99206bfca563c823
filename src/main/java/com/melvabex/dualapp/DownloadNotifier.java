/*
 * Turns download lifecycle callbacks into one notification per task. Start and progress show an
 * ongoing notice with a bar. Pause, completion and failure replace it with one the user can
 * dismiss, and cancel removes it. Each call builds a fresh notification and posts it under the
 * task id, so it replaces the previous one.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;

import com.download.DownloadManager;
import com.download.task.DownloadListener;
import com.download.task.DownloadTask;

/**
 * Shows a task's progress in a notification of its own, keyed by the task id. Called on the
 * download thread.
 */
public class DownloadNotifier implements DownloadListener {
    private final NotificationHelper<String> helper;

    public DownloadNotifier(NotificationHelper<String> helper) {
        this.helper = helper;
    }

    /**
     * A negative progress leaves out the bar. Ongoing notices can't be swiped away. Finished ones
     * cancel on tap. Only the first post alerts, so progress updates stay silent.
     */
    private void show(DownloadTask task, int icon, String text, int progress, boolean ongoing) {
        Context context = DownloadManager.getInstance().getConfig().context;
        NotificationCompat.Builder builder = helper.newBuilder(context)
                .setSmallIcon(icon)
                .setContentTitle(task.getName())
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setOnlyAlertOnce(true);
        if (progress >= 0) {
            builder.setProgress(100, progress, false);
        }
        helper.show(context, task.getId(), builder.build());
    }

    @Override
    public void onReady(DownloadTask task) {
    }

    @Override
    public void onStart(DownloadTask task) {
        show(task, android.R.drawable.stat_sys_download, "开始下载", 0, true);
    }

    @Override
    public void update(DownloadTask task, long total, long downloaded) {
        Context context = DownloadManager.getInstance().getConfig().context;
        // Percent comes from the byte counts, e.g. 500 of 2000 bytes gives 25. A total of 0 or
        // less shows a progress of 0 and a total size of 0.
        int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
        show(task, android.R.drawable.stat_sys_download, Formatter.formatFileSize(context, downloaded) + "/"
                + Formatter.formatFileSize(context, Math.max(total, 0)), progress, true);
    }

    @Override
    public void onPause(DownloadTask task) {
        show(task, android.R.drawable.stat_sys_download_done, "已暂停", -1, false);
    }

    @Override
    public void onComplete(DownloadTask task, String path) {
        show(task, android.R.drawable.stat_sys_download_done, "下载完成", -1, false);
    }

    @Override
    public void onCancel(DownloadTask task) {
        helper.cancel(DownloadManager.getInstance().getConfig().context, task.getId());
    }

    @Override
    public void onFail(DownloadTask task, int errorCode, String errorMsg) {
        show(task, android.R.drawable.stat_notify_error, "下载失败", -1, false);
    }
}
