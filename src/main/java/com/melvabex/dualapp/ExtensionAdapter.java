/*
 * Backs a list of extension plugins, where each row shows the host app's icon, a title with an
 * auth badge, a size and a last-used time, plus a more-action button that opens one shared
 * three-item popup tagged with the extension id. getView records each row's holder in viewHolders
 * under that id, so the popup callbacks for upload, delete and detail find the bound plugin from
 * the tag string alone. Upload runs through a LoaderManager loader whose result marks the plugin
 * uploaded. Delete goes through a confirmation dialog that removes the download task, the list
 * item and local registry entries before notifying the listener. addExtensions recomputes download
 * and upgrade flags for the whole list.
 */
package com.melvabex.dualapp;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.download.DownloadManager;
import com.download.task.DownloadTask;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.download.DownloadHelper;
import com.melvabex.dualapp.extension.activity.ExtensionDetailActivity;
import com.melvabex.dualapp.extension.bean.BaseResponseBean;
import com.melvabex.dualapp.extension.bean.ExtensionPluginInfo;
import com.melvabex.dualapp.mine.activity.LoginActivity;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;
import com.melvabex.dualapp.utils.DialogUtils;
import com.melvabex.dualapp.utils.ToastUtils;
import com.belradex.sandbox.SandboxAppManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the popup's ItemListener, so item labels, enabled states and clicks are all
 * resolved here from the tag passed to popupMenu.show.
 */
public class ExtensionAdapter extends BaseAdapter implements ItemPopupWindow.ItemListener {

    private BaseActivity        activity;
    private List<ExtensionPluginInfo> extensions;
    private LoaderManager       loaderManager;
    private PackageManager      packageManager;
    /**
     * Holds only the most recent delete dialog; the click handlers dismiss whatever this field
     * points to when they run.
     */
    private Dialog              dialog;
    private OnExtensionDeletedListener deleteListener;
    /**
     * Maps extId text to the holder last bound for that id; getView overwrites the entry on every
     * bind, and entries are never removed here.
     */
    private Map<String, ViewHolder> viewHolders = new HashMap<String, ViewHolder>();
    private String              funnelSource;
    /**
     * One popup instance is created in the constructor and reused by every row, so its content
     * depends on the tag given at show time.
     */
    private ItemPopupWindow     popupMenu;


    public ExtensionAdapter(BaseActivity activity, List<ExtensionPluginInfo> extensions, String funnelSource,
                            LoaderManager loaderManager, OnExtensionDeletedListener deleteListener) {
        this.activity = activity;
        this.extensions = extensions;
        this.funnelSource = funnelSource;
        this.loaderManager = loaderManager;
        // Cached once because getView and the delete dialog both need it to load app icons.
        this.packageManager = activity.getPackageManager();
        this.deleteListener = deleteListener;

        View contentView = View.inflate(activity, R.layout.game_launcher_pop_layout, null);
        popupMenu = new ItemPopupWindow(contentView, this);
    }

    /**
     * Builds a fresh dialog on each call and replaces the dialog field, then wires the confirm and
     * cancel buttons to the given plugin.
     */
    private void showDeleteDialog(final ExtensionPluginInfo pluginInfo) {
        View view = View.inflate(activity, R.layout.game_launcher_dialog_delete_app, null);
        dialog = DialogUtils.createDialog(view, activity);
        ImageView appIcon = (ImageView) view.findViewById(R.id.iv_game_show);
        TextView appName = (TextView) view.findViewById(R.id.tv_game_name);
        TextView actionDescription = (TextView) view.findViewById(R.id.tv_game_action_description);
        TextView sure = (TextView) view.findViewById(R.id.tv_sure);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);

        // The icon is looked up through the sandbox rather than the system; if the host app is not
        // installed there, the layout's default image stays.
        PackageInfo packageInfo = SandboxAppManager.getInstalledPackageInfo(activity, pluginInfo.appPkgName);
        if(packageInfo != null) {
            appIcon.setImageDrawable(packageManager.getApplicationIcon(packageInfo.applicationInfo));
        }
        appName.setText(pluginInfo.extTitle);

        actionDescription.setText(activity.getString(R.string.game_launcher_dialog_delete_extension_local_description));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both a "sure" and a "success" event are sent, one before and one after the local
                // cleanup, each carrying the extId as text.
                AdEventReporter.trackPageParam("funnel_delete_extension_sure", funnelSource, pluginInfo.extId+"");
                // The download task is keyed by the extId as a string, the same key addExtensions
                // uses with DownloadHelper.getTask.
                DownloadManager.getInstance().deleteTask(pluginInfo.extId+"");
                pluginInfo.isDownload = false;
                // List removal uses the item's equals, then the list is redrawn before the
                // registry cleanup below runs.
                extensions.remove(pluginInfo);
                notifyDataSetChanged();
                dialog.dismiss();
                // 把删除插件所在的包名和与主插件预制文件移除
                if (pluginInfo.ctype == 2) {
                    LocalPackageRegistry.removePluginInfo(pluginInfo.appPkgName, pluginInfo.pkgName);
                } else if (pluginInfo.ctype == 1) {
                    LocalPackageRegistry.removeScriptInfo(pluginInfo.appPkgName, pluginInfo.extId+"", pluginInfo.verCode);
                }
                AdEventReporter.trackPageParam("funnel_delete_extension_success", funnelSource, pluginInfo.extId+"");
                // The listener is optional and is called last, after the item is already gone from
                // the list.
                if (deleteListener != null) {
                    deleteListener.onExtensionDeleted(pluginInfo);
                }
            }
        });
    }

    public static interface OnExtensionDeletedListener {
        void onExtensionDeleted(ExtensionPluginInfo deletedExtension);
    }

    public ExtensionPluginInfo getPluginInfo(int pos) {
        return extensions.get(pos);
    }

    /**
     * The id passed to restartLoader is this object's hashCode, so every upload click restarts the
     * same loader and replaces any request still pending.
     */
    private LoaderManager.LoaderCallbacks<BaseResponseBean> uploadCallbacks = new LoaderManager
            .LoaderCallbacks<BaseResponseBean>() {

        // Saved in onCreateLoader so onLoadFinished can read the extId that started this request.
        private Bundle args;

        @Override
        public Loader<BaseResponseBean> onCreateLoader(int id, Bundle args) {
            this.args = args;
            return new ExtensionUploadLoader(activity, args.getString("extId"));
        }

        @Override
        public void onLoadFinished(Loader<BaseResponseBean> loader, BaseResponseBean data) {
            // The loading indicator shown in onItem1Clicked is hidden here even when data is null;
            // in that case no toast or state change follows.
            activity.hideLoading();
            if (data != null) {
                // On rc 0 the first plugin whose extId matches the parsed string is flagged
                // uploaded, which later disables the upload item in bindItems.
                if (data.getRc() == 0) {
                    int extId = Integer.valueOf(args.getString("extId"));
                    for(ExtensionPluginInfo info : extensions) {
                        if(info.extId == extId) {
                            info.isUploadExt = true;
                            break;
                        }
                    }
                    notifyDataSetChanged();
                    ToastUtils.show("上传成功");
                    AdEventReporter.trackPageParam("funnel_upload_extension_to_cloud_success", funnelSource, args.getString("extId"));
                } else {
                    ToastUtils.show(data.getMsg());
                    // Any nonzero rc shows the server message; rc 13 additionally opens the login
                    // screen.
                    if (data.getRc() == 13) {
                        LoginActivity.start(activity);
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<BaseResponseBean> loader) {
        }
    };

    @Override
    public void onItem1Clicked(String tag) {
        // The popup tag is the extId as text, which the loader reads back under the key "extId".
        Bundle bundle = new Bundle();
        bundle.putString("extId", tag);
        AdEventReporter.trackPageParam("click_upload_extension_to_cloud", funnelSource, tag);
        activity.showLoading();
        loaderManager.restartLoader(uploadCallbacks.hashCode(), bundle, uploadCallbacks);
    }

    @Override
    public void bindItems(String tag, TextView item1, TextView item2, TextView item3) {
        item1.setText(activity.getString(R.string.extension_upload_to_cloud));
        item2.setText(activity.getString(R.string.extension_delete));
        item3.setText(activity.getString(R.string.game_launcher_extent_app_detail));

        // If no holder is found, the labels are still set but the enabled states are left as they
        // were from the last bind.
        ViewHolder holder = viewHolders.get(tag);
        if (holder != null && holder.pluginInfo != null) {
            item1.setEnabled(!holder.pluginInfo.isUploadExt);
            item2.setEnabled(true);
            // The detail item is enabled only when status equals 1, the same check the title toast
            // uses for certified plugins.
            item3.setEnabled(holder.pluginInfo.status == 1);
        }

    }

    /**
     * New items are appended, then flags are recomputed for every item in the list, not just the
     * added ones.
     */
    public void addExtensions(List<ExtensionPluginInfo> extensions) {
        this.extensions.addAll(extensions);
        for (ExtensionPluginInfo pluginInfo : this.extensions) {
            DownloadTask task = DownloadHelper.getTask(pluginInfo.extId+"");
            // Only a task with status 5 counts as downloaded; a missing task or any other status
            // clears isDownload.
            if(task != null && task.getStatus() == 5) {
                pluginInfo.isDownload = true;
            } else {
                pluginInfo.isDownload = false;
            }

            LocalPluginInfo localPluginInfo = LocalPackageRegistry.getPluginInfo(pluginInfo.appPkgName, pluginInfo.pkgName);
            if(localPluginInfo != null) {
                // Example: no finished task, server verCode 5, local vercode 3 gives hasUpload
                // true; with a status-5 task or equal versions it is false. With no local entry
                // hasUpload is left unchanged.
                if(!pluginInfo.isDownload && pluginInfo.verCode > localPluginInfo.getPluginVercode()) {
                    /**
                     * hasUpload代表版本更高，用户可以选择升级
                     */
                    pluginInfo.hasUpload = true;
                } else {
                    pluginInfo.hasUpload = false;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItem2Clicked(String tag) {
        // The tag is the extId string from the row's popup, so this reads the plugin most recently
        // bound under that id.
        ViewHolder holder = viewHolders.get(tag);
        if (holder != null && holder.pluginInfo != null) {
            ExtensionPluginInfo pluginInfo = holder.pluginInfo;
            AdEventReporter.trackPageParam("click_delete_local_extension", funnelSource, pluginInfo.extId+"");
            showDeleteDialog(pluginInfo);
        }
    }

    @Override
    public void onItem3Clicked(String tag) {
        ViewHolder holder = viewHolders.get(tag);
        if (holder != null && holder.pluginInfo != null) {
            ExtensionPluginInfo pluginInfo = holder.pluginInfo;
            // Checked for the current sandbox user id, so a host app installed only for another
            // user still shows the not-installed toast.
            if (!SandboxAppManager.isInstalled(activity, MyApp.getApp().getCurrentVUid(), pluginInfo.appPkgName)) {
                ToastUtils.show("对应的应用没有安装");
                return;
            };
            ExtensionDetailActivity.start(activity, pluginInfo.extId);
            AdEventReporter.trackPageParam("jump_extension_detail_from_local", funnelSource, pluginInfo.extId+"");
        }
    }

    /**
     * Caches row views and the plugin last bound to the row, which the popup callbacks read
     * through viewHolders.
     */
    public static class ViewHolder {
        public ImageView icon;
        public ImageView moreAction;
        public TextView title;
        public TextView author;
        public TextView lastUse;
        public ExtensionPluginInfo pluginInfo;
    }

    @Override
    public int getCount() {
        return extensions == null ? 0 : extensions.size();
    }

    @Override
    public Object getItem(int position) {
        return getPluginInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift whenever an item before it is removed.
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Recycled rows reuse their tagged holder; only new rows inflate the layout and look up
        // views.
        if (view == null) {
            view = View.inflate(activity, R.layout.extension_fragment_plugin_item_layout, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iv_plugin_show);
            holder.moreAction = (ImageView) view.findViewById(R.id.iv_more_action);
            holder.title = (TextView) view.findViewById(R.id.tv_plugin_title);
            holder.author = (TextView) view.findViewById(R.id.tv_plugin_author);
            holder.lastUse = (TextView) view.findViewById(R.id.tv_plugin_last_use);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ExtensionPluginInfo pluginInfo = getPluginInfo(pos);
        PackageInfo packageInfo = SandboxAppManager.getInstalledPackageInfo(activity, pluginInfo.appPkgName);
        if (packageInfo != null) {
            holder.icon.setImageDrawable(packageManager.getApplicationIcon(packageInfo.applicationInfo));
        } else {
            // Cleared explicitly so a recycled row does not keep the icon of the plugin it showed
            // before.
            holder.icon.setImageDrawable(null);
        }

        final ViewHolder holderRef = holder;
        holder.moreAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures the plugin bound at this moment, so the popup tag matches this row even
                // after the view is reused.
                popupMenu.show(holderRef.moreAction, pluginInfo.extId+"");
            }
        });
        holder.title.setText(pluginInfo.extTitle);
        // authLevel 2 picks the official-production badge, 1 the certification badge, and any
        // other value the no-certification badge.
        int titleDrawable = R.drawable.game_launcher_no_certification;
        if (pluginInfo.authLevel == 2) { // 官方出品应用
            titleDrawable = R.drawable.game_launcher_offictial_production;
        } else if (pluginInfo.authLevel == 1) { // 官方认证应用
            titleDrawable = R.drawable.game_launcher_offictial_certification;
        }
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, titleDrawable, 0);
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pluginAuth = activity.getResources().getString(R.string.game_launcher_unknown_source);
                // authLevel 1 gives the passed-check text only when status is also 1; authLevel 1
                // with another status falls back to the unknown-source text.
                if(pluginInfo.authLevel == 2 ) {
                    pluginAuth = activity.getResources().getString(R.string.game_launcher_example_applet);
                } else if(pluginInfo.authLevel == 1 && pluginInfo.status == 1) {
                    pluginAuth = activity.getResources().getString(R.string.game_launcher_pass_checked);
                }
                ToastUtils.show(pluginAuth);
            }
        });

        // An empty or null size hides the field rather than showing an empty label.
        if (TextUtils.isEmpty(pluginInfo.extMaskFileSize)) {
            holder.author.setVisibility(View.GONE);
        } else {
            holder.author.setVisibility(View.VISIBLE);
            holder.author.setText("大小: " + pluginInfo.extMaskFileSize);
        }
        holder.lastUse.setText(String.format(activity.getString(R.string.extension_last_use), pluginInfo.extLastUsedTime));
        holder.pluginInfo = pluginInfo;
        // Registering here is what lets bindItems and the popup item callbacks find this row's
        // plugin by its extId.
        viewHolders.put(pluginInfo.extId+"", holder);
        return view;
    }
}
