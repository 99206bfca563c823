/*
 * Shows the packages recorded in LocalPackageRegistry as a draggable grid and lets the user open
 * one, remove it from the sandbox or clear its data. DragGridView drives the drag flow through the
 * WindowDragCallback methods: onStartDrag slides the delete/clear bar in, getDeleteRect and
 * getClearRect give its two halves as drop zones, onEnterDelete, onEnterClear and onLeaveDropZones
 * recolour them, and a drop opens a confirmation dialog. packageList is the same list
 * PackageGridAdapter shows, so refreshes and removals change the grid directly. A global download
 * listener and downloadingCount keep the download badge in step with type 2 download tasks.
 */
package com.melvabex.dualapp;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.DownloadManager;
import com.download.task.DownloadListener2;
import com.download.task.DownloadTask;
import com.melvabex.dualapp.base.LazyFragment;
import com.melvabex.dualapp.download.DownloadHelper;
import com.melvabex.dualapp.install.PackageInstallManager;
import com.melvabex.dualapp.packagelauncher.PackageLauncherActivity;
import com.melvabex.dualapp.packagelauncher.downloadmanager.DownloadManagerActivity;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;
import com.melvabex.dualapp.sandbox.beans.LocalScriptInfo;
import com.melvabex.dualapp.utils.DialogUtils;
import com.melvabex.dualapp.utils.StatusBarUtils;
import com.melvabex.dualapp.utils.ToastUtils;
import com.melvabex.dualapp.widgets.DownloadNotifyView;
import com.melvabex.dualapp.widgets.dragGridView.DragGridView;
import com.belradex.sandbox.SandboxAppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 已安装包罗列表
 */

@RoutePath(path = "PackageLauncherFragment")
public class PackageLauncherFragment extends LazyFragment implements PackageInstallManager.InstallListener,
        WindowDragCallback {

    private View rootView;
    /**
     * packageManager is set in onViewCreated and supplies icons and labels; sandboxPackageManager
     * is set in onCreateView and is used only by isInstalled; both come from the hosting activity.
     */
    private PackageManager packageManager, sandboxPackageManager;
    /**
     * 游戏列表
     */
    private DragGridView gridView;
    private PackageGridAdapter adapter;
    /**
     * The same list instance is handed to PackageGridAdapter in initViews, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<LocalPackageInfo> packageList = new ArrayList<>();
    private ImageView emptyView, addNotifyView;
    private DownloadNotifyView downloadNotifyView;
    /**
     * Must be set through setCallback before refreshPackageList meets an empty registry, because
     * reload is called on it there without a check.
     */
    private ReloadListener callback;
    /**
     * 卸载游戏布局
     */
    private Rect leftRect, rightRect;
    private LinearLayout deleteAndClearLayout;
    private RelativeLayout deleteContainer, clearContainer;
    /**
     * layout出场动画
     */
    private ObjectAnimator showAnimator, hideAnimator;

    /**
     * 删除弹框
     */
    private Dialog deleteDialog;

    /**
     * Count of type 2 download tasks whose package is not yet installed; set in loadDownloadState
     * and lowered by one on each type 2 completion.
     */
    private int downloadingCount = 0;

    /**
     * Not installed only when SandboxAppManager reports the package absent for the current VUid
     * and the package manager also returns null; the box is asked first, since the package
     * manager throws for a package it does not know. Any exception also yields false.
     */
    private boolean isInstalled(String packageName) {
        boolean installed = false;
        try {
            if (!SandboxAppManager.isInstalled(getContext(), MyApp.getApp().getCurrentVUid(), packageName)
                    && sandboxPackageManager.getPackageInfo(packageName, 0) == null) {
                return installed;
            }
            installed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Builds a confirmation dialog for the grid item at position, showing the icon and label the
     * host package manager gives for the sandbox's PackageInfo. The dismiss listener clears the
     * adapter's selection however the dialog closes.
     */
    private void showDeleteAppDialog(final int position) {
        final PackageInfo packageInfo = SandboxAppManager.getInstalledPackageInfo(getActivity(), packageList.get(position).getPackageName());
        View view = View.inflate(getContext(), R.layout.game_launcher_dialog_delete_app, null);
        deleteDialog = DialogUtils.createDialog(view, getActivity());
        deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adapter.clearSelection();
            }
        });
        ImageView iconImage = (ImageView) view.findViewById(R.id.iv_game_show);
        TextView name = (TextView) view.findViewById(R.id.tv_game_name);
        TextView description = (TextView) view.findViewById(R.id.tv_game_action_description);
        TextView sure = (TextView) view.findViewById(R.id.tv_sure);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        iconImage.setImageDrawable(packageManager.getApplicationIcon(packageInfo.applicationInfo));
        name.setText(packageManager.getApplicationLabel(packageInfo.applicationInfo));
        description.setText(getContext().getString(R.string.game_launcher_dialog_delete_description));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // upgradeApp is called for the package under the current VUid, and the outcome is
                // judged afterwards by whether the sandbox still reports the package installed.
                SandboxAppManager.upgradeApp(v.getContext(), MyApp.getApp().getCurrentVUid(), packageInfo.packageName);
                if (!SandboxAppManager.isInstalled(v.getContext(), MyApp.getApp().getCurrentVUid(), packageInfo.packageName)) {
                    // Script and plugin lists are read from the registry before removePackage, so
                    // their download tasks can still be found and deleted by id; then the item
                    // leaves the adapter.
                    List<LocalScriptInfo> localScriptInfoList = LocalPackageRegistry.getAllScriptInfos(packageInfo.packageName);
                    for (LocalScriptInfo localScriptInfo : localScriptInfoList) {
                        DownloadManager.getInstance().deleteTask(localScriptInfo.getId());
                    }
                    List<LocalPluginInfo> localPluginInfoList = LocalPackageRegistry.getPluginInfoList(packageInfo.packageName);
                    for (LocalPluginInfo localPluginInfo : localPluginInfoList) {
                        DownloadManager.getInstance().deleteTask(localPluginInfo.getPluginId());
                    }
                    LocalPackageRegistry.removePackage(packageInfo.packageName);
                    adapter.removeItem(position);
                } else {
                    ToastUtils.show(getString(R.string.package_str_delete_error));
                }
                deleteDialog.dismiss();
                // Only the grid is hidden when the last item goes; the empty and add hints appear
                // on the next refreshPackageList.
                if(packageList.size() == 0){
                    gridView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Uses the deletion dialog layout with the clear description; no dismiss listener is set, so
     * each button clears the selection itself.
     */
    private void showClearDataDialog(final int position) {
        final PackageInfo packageInfo = SandboxAppManager.getInstalledPackageInfo(getActivity(), packageList.get(position).getPackageName());
        View view = View.inflate(getContext(), R.layout.game_launcher_dialog_delete_app, null);
        deleteDialog = DialogUtils.createDialog(view, getActivity());
        ImageView iconImage = (ImageView) view.findViewById(R.id.iv_game_show);
        TextView name = (TextView) view.findViewById(R.id.tv_game_name);
        TextView description = (TextView) view.findViewById(R.id.tv_game_action_description);
        TextView sure = (TextView) view.findViewById(R.id.tv_sure);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        iconImage.setImageDrawable(packageManager.getApplicationIcon(packageInfo.applicationInfo));
        name.setText(packageManager.getApplicationLabel(packageInfo.applicationInfo));
        description.setText(getContext().getString(R.string.game_launcher_dialog_clear_description));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                adapter.clearSelection();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Zero bytes cleared shows the failure toast.
                long size = SandboxAppManager.clearAppData(v.getContext(), MyApp.getApp().getCurrentVUid(), packageInfo.packageName);
                if (size > 0)
                    ToastUtils.show(getString(R.string.sandbox_str_clear_data_size, Formatter.formatFileSize(v.getContext(), size)));
                else {
                    ToastUtils.show(R.string.sandbox_str_clear_data_fail);
                }
                deleteDialog.dismiss();
                adapter.clearSelection();
            }
        });
    }

    /**
     * Needs rootView from onCreateView and an attached activity; called from onViewCreated.
     */
    private void initViews() {

        deleteAndClearLayout = (LinearLayout) rootView.findViewById(R.id.ll_delete_and_clear);
        deleteContainer = (RelativeLayout) rootView.findViewById(R.id.rl_delete_container);
        clearContainer = (RelativeLayout) rootView.findViewById(R.id.rl_clear_container);

        gridView = (DragGridView) rootView.findViewById(R.id.dgv_content);
        emptyView = (ImageView) rootView.findViewById(R.id.iv_empty);
        addNotifyView = (ImageView) rootView.findViewById(R.id.iv_add_notify);
        downloadNotifyView = (DownloadNotifyView) rootView.findViewById(R.id.gdnf_show);
        adapter = new PackageGridAdapter(getActivity(), packageList);
        gridView.setAdapter(adapter);
        gridView.setListener(this);
        // A press must last 500 ms before the grid starts a drag.
        gridView.setDragResponseMS(500L);
        // The bar moves between one xxdp70 offset above its place and its place: showAnimator
        // brings it down to 0, hideAnimator moves it back up.
        showAnimator = ObjectAnimator.ofFloat(deleteAndClearLayout, "translationY", -getActivity().getResources().getDimensionPixelOffset(R.dimen.xxdp70), 0f);
        hideAnimator = ObjectAnimator.ofFloat(deleteAndClearLayout, "translationY", 0f, -getActivity().getResources().getDimensionPixelOffset(R.dimen.xxdp70));
    }

    private void loadDownloadState() {
        // The registry refresh is posted 50 ms later on rootView, so the badge state below is
        // worked out first.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPackageList();
            }
        }, 50);
        // Each type 2 task whose id names an installed package is subtracted. Example: 4 tasks
        // with 1 installed leaves downloadingCount at 3 and the badge visible; 2 tasks both
        // installed leave 0 and hide it.
        List<DownloadTask> downloadTasks = DownloadDao.query(getContext(), "type = ? ", new String[]{String.valueOf(2)});
        downloadingCount = downloadTasks.size();
        for (DownloadTask downloadTask : downloadTasks) {
            if (isInstalled(downloadTask.getId()))
                downloadingCount--;
        }
        if (downloadingCount > 0) {
            downloadNotifyView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            downloadNotifyView.setVisibility(View.INVISIBLE);
        }
        downloadNotifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEventReporter.trackPageParam("jump_DownloadManager_activity", pageName, "");
                DownloadManagerActivity.start(getActivity());
            }
        });
    }

    /**
     * Copies the registry list into the shared packageList. When it is empty the callback is told
     * to reload and the empty and add hints replace the grid; otherwise the grid is shown and the
     * adapter notified.
     */
    private void refreshPackageList() {
        List<LocalPackageInfo> tmpList = LocalPackageRegistry.getPackageList();
        packageList.clear();
        packageList.addAll(tmpList);
        if (packageList.isEmpty()) {
            callback.reload();
            emptyView.setVisibility(View.VISIBLE);
            addNotifyView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            addNotifyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageShow() {
        // Reports the page, then recomputes the download badge and, shortly after, the package
        // list.
        reportPageSuccess("");
        loadDownloadState();
    }

    @Override
    public void onStartDrag(int position) {
        // Both drop zones start in the neutral colour so no highlight from an earlier drag
        // remains; the bar is made visible before it slides in.
        StatusBarUtils.setColor(getActivity(), R.color.app_main);
        clearContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        deleteContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        deleteAndClearLayout.setVisibility(View.VISIBLE);
        showAnimator.start();
    }

    public void setCallback(ReloadListener callback) {
        this.callback = callback;
    }

    @Override
    public void onStopDrag(int position) {
        // The bar is only animated back up, not set invisible, and the status bar returns to
        // white.
        hideAnimator.start();
        StatusBarUtils.setColor(getActivity(), R.color.white);
    }

    @Override
    public void onDropOnDelete(int position) {
        // The item is marked hidden in the adapter before the confirmation dialog opens.
        adapter.setHideItem(position);
        showDeleteAppDialog(position);
    }

    @Override
    public void onDropOnClear(int position) {
        showClearDataDialog(position);
    }

    @Override
    public void onItemClick(int position) {

        // Opens PackageLauncherActivity with the chosen LocalPackageInfo under the extra key
        // local_package_info_tag, then reports the jump with its package name.
        Intent intent = new Intent(getActivity(), PackageLauncherActivity.class);
        LocalPackageInfo localPackageInfo = this.packageList.get(position);
        intent.putExtra("local_package_info_tag", localPackageInfo);
        startActivity(intent);
        AdEventReporter.trackPageParam("jump_PackageLauncherActivity", pageName, localPackageInfo.getPackageName());
    }

    /**
     * 卸载和清除数据显示区域
     *
     * @return Rect
     */
    @Override
    public Rect getClearRect() {
        // right half of the delete/clear bar
        if (rightRect == null) {
            // Cached on first call, so the bar must already be laid out and a later size change is
            // not picked up. Example: a 1080x200 bar gives (540, 0, 1080, 200).
            rightRect = new Rect(deleteAndClearLayout.getWidth() / 2,
                    0,
                    deleteAndClearLayout.getWidth(),
                    deleteAndClearLayout.getHeight());
        }
        return rightRect;
    }

    /**
     * 卸载和清除数据有效区域点测区域
     *
     * @return Rect
     */
    @Override
    public Rect getDeleteRect() {
        // left half of the delete/clear bar
        if (leftRect == null) {
            // Example: the same 1080x200 bar gives (0, 0, 540, 200), meeting the clear rect at x =
            // 540.
            leftRect = new Rect(0, 0,
                    deleteAndClearLayout.getWidth() / 2,
                    deleteAndClearLayout.getHeight());
        }

        return leftRect;
    }

    @Override
    public void onEnterDelete() {
        // Lights only the zone under the finger and resets the other, so moving straight between
        // halves never leaves both lit.
        clearContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        deleteContainer.setBackgroundColor(getResources().getColor(R.color.c_FF76A3F0));
    }

    @Override
    public void onEnterClear() {
        clearContainer.setBackgroundColor(getResources().getColor(R.color.c_FF76A3F0));
        deleteContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public void onLeaveDropZones() {
        clearContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        deleteContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Install events are followed for the fragment's whole life, matched by removeListener in
        // onDestroy.
        PackageInstallManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.game_launcher_fragment_layout, container, false);
        sandboxPackageManager = getActivity().getPackageManager();
        // Registered again each time a view is created.
        DownloadHelper.addGlobalListener(downloadTaskListener);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PackageInstallManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with addGlobalListener in onCreateView.
        DownloadManager.getInstance().removeListener(downloadTaskListener);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        packageManager = getActivity().getPackageManager();
        initViews();
    }

    /**
     * Acts only on type 2 tasks: onReady marks the badge as downloading, onComplete lowers
     * downloadingCount, marks a finish and clears the downloading mark once the count is zero or
     * below, and onStart only reports the start.
     */
    private DownloadListener2 downloadTaskListener = new DownloadListener2() {
        @Override
        public void onStart(DownloadTask task) {
            super.onStart(task);
            if (task.getType() == 2) {
                AdEventReporter.trackPageParam("funnel_download_package_begin", pageName, task.getId());
            }
        }

        @Override
        public void onComplete(DownloadTask task, String sourceBase) {
            super.onComplete(task, sourceBase);
            if (task.getType() == 2) {
                downloadingCount--;
                downloadNotifyView.setHasFinish(true);
                if (downloadingCount <= 0)
                    downloadNotifyView.setHasDownloading(false);
                AdEventReporter.trackPageParam("funnel_download_package_success", pageName, task.getId());
            }
        }

        @Override
        public void onReady(DownloadTask task) {
            super.onReady(task);
            if (task.getType() == 2) {
                downloadNotifyView.setHasDownloading(true);
            }
        }
    };

}
