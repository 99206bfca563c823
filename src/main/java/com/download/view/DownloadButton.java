/*
 * A text button bound to one download task by id. It registers stateListener with DownloadManager,
 * which turns each task event into a status code; showStatus maps that code to a label, and
 * onClick switches on the same code, so the label and the click action stay in step. The starting
 * state comes from the task DownloadDao has stored. A click in the plain download state builds a
 * new DownloadTask from the values given to setDownloadInfo.
 */
package com.download.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.download.DownloadManager;
import com.download.task.DownloadListener2;
import com.download.task.DownloadTask;
import com.melvabex.dualapp.DownloadDao;

/**
 * Shows one task's state and drives it on click: download, pause, resume (after a pause or a
 * failure) and, once finished, install through the caller's callback.
 */
public class DownloadButton extends TextView implements View.OnClickListener {
    private String id;
    private String name;
    private int type;
    private String url;
    private String extra;
    private InstallCallback installCallback;
    /** The task's status; 0 while there is no task. */
    private int status;

    /**
     * Codes set here: 1 ready, 2 started, 3 progress, 4 paused, 5 complete, 7 failed; a cancel
     * goes back to 0. showStatus and onClick match these same numbers.
     */
    private final DownloadListener2 stateListener = new DownloadListener2() {
        @Override
        public void onReady(DownloadTask task) {
            showStatus(1);
        }

        @Override
        public void onStart(DownloadTask task) {
            showStatus(2);
        }

        @Override
        public void update(DownloadTask task, long total, long downloaded) {
            showStatus(3);
        }

        @Override
        public void onPause(DownloadTask task) {
            showStatus(4);
        }

        @Override
        public void onComplete(DownloadTask task, String path) {
            showStatus(5);
        }

        @Override
        public void onCancel(DownloadTask task) {
            showStatus(0);
        }

        @Override
        public void onFail(DownloadTask task, int errorCode, String errorMsg) {
            showStatus(7);
        }
    };

    public interface InstallCallback {
        void onInstall();
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the button to the task with this id (the package name for apps); a stored task gives
     * the starting state.
     */
    public void setDownloadInfo(String id, String name, int type, String url, String extra, InstallCallback callback) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.url = url;
        this.extra = extra;
        this.installCallback = callback;
        setOnClickListener(this);
        // stateListener is taken off the manager before it is added under this id, so a button
        // bound again to another task keeps one registration.
        DownloadManager.getInstance().removeListener(stateListener);
        DownloadManager.getInstance().addTaskListener(id, stateListener);
        // The stored status seeds the label, e.g. a task saved as paused (4) shows 继续 and a click
        // resumes it; with no stored task, 0 gives 下载.
        DownloadTask task = DownloadDao.queryTask(getContext(), id);
        showStatus(task == null ? 0 : task.getStatus());
    }

    /**
     * Registers under the bound id, so it must follow setDownloadInfo; before that id is null.
     */
    public void setDownloaderListener(DownloadListener2 listener) {
        DownloadManager.getInstance().addTaskListener(id, listener);
    }

    private void showStatus(int status) {
        this.status = status;
        switch (status) {
            case 1:
            case 2:
            case 3:
                setText("暂停");
                break;
            case 4:
                setText("继续");
                break;
            case 5:
                setText("安装");
                break;
            case 7:
                setText("重试");
                break;
            // 0 and any code not listed, such as 6, show the plain download label.
            default:
                setText("下载");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (status) {
            case 1:
            case 2:
            case 3:
                DownloadManager.getInstance().pauseTask(id);
                break;
            case 4:
            // A failed task is resumed like a paused one instead of being started over.
            case 7:
                DownloadManager.getInstance().resumeTask(id);
                break;
            case 5:
                if (installCallback != null) {
                    installCallback.onInstall();
                }
                break;
            // Any other code starts a fresh task from the last setDownloadInfo values; its size
            // stays -1 until known.
            default:
                DownloadTask task = new DownloadTask();
                task.setId(id);
                task.setName(name);
                task.setType(type);
                task.setUrl(url);
                task.setExtra(extra);
                DownloadManager.getInstance().download(task);
                break;
        }
    }
}
