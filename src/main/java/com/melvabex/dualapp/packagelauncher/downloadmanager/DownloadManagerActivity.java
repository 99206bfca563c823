/*
 * Shows download tasks in a RecyclerView and drops any task whose id names a package already
 * installed on the device or in the sandbox for the current virtual uid. onCreate finds views,
 * builds the adapter and PackageManager, then restarts a loader whose callbacks append loaded
 * tasks to downloadList, filter installed ones and refresh the adapter; onResume filters again.
 * Each row binds size, progress and speed from its DownloadTask, turns into an install state once
 * the task is finished or sandbox-installed, and on long press pauses the task and asks whether to
 * delete it. downloadList is shared by the adapter, the loader callbacks and the delete dialog.
 */
package com.melvabex.dualapp.packagelauncher.downloadmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.download.DownloadManager;
import com.download.task.DownloadListener2;
import com.download.task.DownloadTask;
import com.download.view.DownloadButton;
import com.melvabex.dualapp.ImageLoader;
import com.melvabex.dualapp.JsonParser;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.AdEventReporter;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.ApkDownloadListLoader;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.install.InstallLauncher;
import com.melvabex.dualapp.packagelauncher.bean.RecommendResponse;
import com.melvabex.dualapp.utils.DialogUtils;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;
import com.belradex.sandbox.SandboxAppManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RoutePath(path = "DownloadManagerActivity")
public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    /**
     * Backing list for the adapter; it is changed only on the main thread by loader delivery,
     * onResume and the delete dialog, and each of those follows its change with
     * notifyDataSetChanged.
     */
    private List<DownloadTask> downloadList = new ArrayList<>();

    private ProgressRelativeLayout progressLayout;
    private View backView;

    private PackageManager packageManager;
    private Dialog deleteDialog;

    /**
     * Also fetches the PackageManager, which isPackageInstalled needs, so this must run before any
     * call to removeInstalled.
     */
    private void initRecyclerView() {
        adapter = new DownloadAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        packageManager = getPackageManager();
    }

    /**
     * Contexts that are not activities, such as an application or service context, need
     * FLAG_ACTIVITY_NEW_TASK for Android to start an activity from them.
     */
    public static void start(final Context context) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Checks the device PackageManager first and only then the sandbox for the current virtual
     * uid, so a package counts as installed if either side has it; a lookup exception is logged
     * and treated as not installed.
     */
    private boolean isPackageInstalled(String pkgName) {
        boolean installed = false;
        try {
            PackageInfo info = packageManager.getPackageInfo(pkgName, 0);
            installed = info != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when the device does not have the package and getPackageInfo throws.
        if (!installed) {
            installed = SandboxAppManager.isInstalled(getContext2(), MyApp.getApp().getCurrentVUid(), pkgName);
        }
        return installed;
    }

    /**
     * Uses the iterator's remove so entries can be dropped while walking the list without a
     * ConcurrentModificationException; each task id is looked up as a package name.
     */
    private void removeInstalled() {
        Iterator<DownloadTask> iterator = downloadList.iterator();
        while (iterator.hasNext()) {
            if (isPackageInstalled(iterator.next().getId())) {
                iterator.remove();
            }
        }
    }

    /**
     * The callbacks object's hash code serves as the loader id; restartLoader discards any
     * existing loader with that id and starts a fresh load.
     */
    private void initLoader() {
        getSupportLoaderManager().restartLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
    }

    private void bindListeners() {
        this.backView.setOnClickListener(this);
    }

    private void findViews() {
        progressLayout = (ProgressRelativeLayout) findViewById(R.id.progress_layout);
        progressLayout.showContent();
        backView = findViewById(R.id.iv_title_back);
        recyclerView = (RecyclerView) findViewById(R.id.listId_download);
    }

    /**
     * Order matters: views must be found before the adapter is attached to recyclerView, and the
     * adapter and PackageManager must exist before the loader can deliver tasks into them.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.melvabex.dualapp.R.layout.game_activity_download_manager_layout);
        findViews();
        initRecyclerView();
        bindListeners();
        initLoader();
    }

    /**
     * Re-filters each time the screen returns, so a task whose app was installed meanwhile, for
     * example through the install callback, disappears from the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            removeInstalled();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The long-press handler pauses the task before this runs; cancelling resumes it, while
     * confirming deletes it through DownloadManager. The task leaves the list and the dialog
     * closes only when deleteTask returns true, so a failed delete leaves the dialog open and the
     * task paused.
     */
    public void showDeleteDialog(final DownloadTask task) {
        View popupView = View.inflate(this,
                R.layout.game_launcher_dialog_delete_app, null);
        deleteDialog = DialogUtils.createDialog(popupView, this);

        ImageView iconShow = (ImageView) popupView
                .findViewById(R.id.iv_game_show);
        TextView nameText = (TextView) popupView.findViewById(R.id.tv_game_name);
        TextView actionText = (TextView) popupView.findViewById(R.id.tv_game_action_description);
        TextView sureText = (TextView) popupView.findViewById(R.id.tv_sure);
        TextView cancelText = (TextView) popupView.findViewById(R.id.tv_cancel);

        iconShow.setVisibility(View.GONE);
        nameText.setText(task.getName());
        actionText.setText(getString(R.string.game_launcher_dialog_delete_description));

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().resumeTask(task.getId());
                deleteDialog.dismiss();
            }
        });

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEventReporter.trackPageParam("funnel_delete_sure", DownloadManagerActivity.this.pageName, task.getId());
                if (DownloadManager.getInstance().deleteTask(task.getId())) {
                    AdEventReporter.trackPageParam("funnel_delete_success", DownloadManagerActivity.this.pageName, task.getId());
                    downloadList.remove(task);
                    adapter.notifyDataSetChanged();
                    deleteDialog.dismiss();
                    // The empty state is shown only here; an initial load with no tasks leaves the
                    // content view showing zero rows.
                    if (downloadList.size() == 0) {
                        progressLayout.showEmpty(
                                R.drawable.game_launcher_no_content,
                                "",
                                getResources()
                                        .getString(
                                                R.string.progressActivityEmptyTitlePlaceholder));
                    }
                }
            }
        });
    }

    /**
     * Caches the row's views once per inflated item so binding does not repeat findViewById.
     */
    private class DownloadItemHolder extends RecyclerView.ViewHolder {
        private View rootView;

        private ImageView iconView;
        private TextView nameText;
        private ProgressBar progressBar;
        private TextView sizeText;
        private TextView speedText;
        private DownloadButton downloadButton;

        public DownloadItemHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;

            nameText = (TextView) itemView
                    .findViewById(R.id.txtId_game_name);
            speedText = (TextView) itemView
                    .findViewById(R.id.txtId_download_speed);
            sizeText = (TextView) itemView.findViewById(R.id.txtId_download_size);
            iconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
            progressBar = (ProgressBar) itemView.findViewById(R.id.download_progress_bar_progress);
            downloadButton = (DownloadButton) itemView.findViewById(R.id.btn_download);
        }
    }

    private class DownloadAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DownloadItemHolder item = (DownloadItemHolder) holder;
            bindItem(item, position);
        }

        @Override
        public int getItemCount() {
            return downloadList.size();
        }

        /**
         * Every row uses the same layout, so viewType is not consulted.
         */
        public DownloadItemHolder createItemHolder(ViewGroup parent, int viewType) {
            return new DownloadItemHolder(getLayoutInflater().inflate(R.layout.game_item_download_manager_list, parent, false));
        }

        /**
         * Recomputes every visible value for the task at position and sets a new install callback,
         * download listener and long-click handler on each bind, since holders are reused across
         * positions.
         */
        public void bindItem(final DownloadItemHolder holder, int position) {
            final DownloadTask task = downloadList.get(position);

            holder.nameText.setText(task.getName());
            holder.sizeText.setText(Formatter.formatFileSize(getApplicationContext(), task.getCurrentSize()) + "/" + Formatter.formatFileSize(getApplicationContext(), task.getTotalSize()));
            // Percentage of total bytes, computed in double before truncating: 30 MB of 120 MB
            // gives 0.25 × 100 = 25.
            int progress = (int) ((double) task.getCurrentSize() / task.getTotalSize() * 100);
            holder.progressBar.setProgress(progress);
            holder.speedText.setText(task.getSpeed());
            // The task's extra JSON is parsed as RecommendAppInfo only to get its icon; when
            // parsing yields null, no icon is loaded for this row.
            RecommendResponse.RecommendAppInfo recommendAppInfo = JsonParser.fromJson(task.getExtra(), RecommendResponse.RecommendAppInfo.class);
            if (recommendAppInfo != null) {
                ImageLoader.loadImage(DownloadManagerActivity.this, recommendAppInfo.getAppIcon(), holder.iconView);
            }

            // status 5 is set once the download has completed
            boolean isFinish = task.getStatus() == 5;
            // Checks the sandbox only, unlike isPackageInstalled, which also asks the device.
            boolean isInstalled = SandboxAppManager.isInstalled(getContext2(), MyApp.getApp().getCurrentVUid(), task.getId());

            // Finished or installed rows show the install label and a done message in the speed
            // field instead of progress and size. Other rows restore visibility because a recycled
            // holder may have hidden these views.
            if (isFinish || isInstalled) {
                holder.downloadButton.setText("安装");
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.sizeText.setVisibility(View.INVISIBLE);
                holder.speedText.setText("下载完成");
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.sizeText.setVisibility(View.VISIBLE);
                // A total of -1 is shown as 0, so an unknown total reads as, for example, 1.2 MB/0
                // B rather than a negative size.
                holder.sizeText.setText(Formatter.formatFileSize(getApplicationContext(), task.getCurrentSize()) + "/" + Formatter.formatFileSize(getApplicationContext(), task.getTotalSize() == -1 ? 0 : task.getTotalSize()));
                holder.speedText.setText(task.getSpeed());
            }

            // The task id is passed as a string along with name, URL and extra; the install
            // callback hands the task's file path to InstallLauncher.
            holder.downloadButton.setDownloadInfo(String.valueOf(task.getId()), task.getName(), 2, task.getUrl(), task.getExtra(), new DownloadButton.InstallCallback() {
                @Override
                public void onInstall() {
                    InstallLauncher.launchInstall(getContext2(), task.getPath());
                }
            });

            holder.downloadButton.setDownloaderListener(new DownloadListener2() {
                @Override
                public void update(DownloadTask downloadTask, long total, long downloaded) {
                    holder.sizeText.setText(Formatter.formatFileSize(getApplicationContext(), downloadTask.getCurrentSize()) + "/" + Formatter.formatFileSize(getApplicationContext(), downloadTask.getTotalSize() == -1 ? 0 : downloadTask.getTotalSize()));
                    // Same percentage as at bind time, recomputed on each update from the task
                    // passed to the listener.
                    int progress = (int) ((double) downloadTask.getCurrentSize() / downloadTask.getTotalSize() * 100);
                    holder.progressBar.setProgress(progress);
                    holder.speedText.setText(downloadTask.getSpeed());
                }

                @Override
                public void onComplete(DownloadTask downloadTask, String path) {
                    super.onComplete(downloadTask, path);
                    if (task != null && downloadTask != null) {
                        if (task.getId().equals(downloadTask.getId())) {
                            task.setStatus(5);
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            });

            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Pauses before showing the dialog so the download does not keep running while
                    // the user decides; the dialog's cancel button resumes it. Returning true
                    // consumes the long press.
                    DownloadManager.getInstance().pauseTask(task.getId());
                    showDeleteDialog(task);
                    AdEventReporter.trackPageParam("click_delete_package", pageName, task.getId());
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
        }
    }

    /**
     * The field initialiser runs before onCreate, so the callbacks exist by the time initLoader
     * passes them and their hash code.
     */
    private final LoaderManager.LoaderCallbacks<List<DownloadTask>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<DownloadTask>>() {

        @Override
        public Loader<List<DownloadTask>> onCreateLoader(int id, Bundle args) {
            return new ApkDownloadListLoader(DownloadManagerActivity.this);
        }

        // A null or empty result returns early, skipping the page-success report and leaving the
        // list untouched. Otherwise the tasks are appended to downloadList rather than replacing
        // it, and installed packages are filtered out before the adapter refreshes.
        private void deliverTasks(final Loader<List<DownloadTask>> loader, List<DownloadTask> tasks) {
            if (tasks == null || tasks.isEmpty()) {
                return;
            }

            reportPageSuccess("");

            downloadList.addAll(tasks);
            removeInstalled();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadFinished(Loader<List<DownloadTask>> loader, List<DownloadTask> tasks) {
            deliverTasks(loader, tasks);
        }

        // Does nothing, so downloadList keeps its rows after the loader is reset.
        @Override
        public void onLoaderReset(Loader<List<DownloadTask>> loader) {

        }
    };
}
