/*
 * Lists cloud extension plugins and drives a per-row popup menu with download, delete and detail
 * actions. getView binds each row and records its plugin in pluginsById, and the popup callbacks
 * use that map to turn an extId string back into a plugin. addPlugins appends plugins and
 * recomputes their downloaded and update flags from download tasks and local package records.
 * Deleting removes the row at once, then starts a loader that asks the server to delete the
 * extension. Success is reported through a toast and an event.
 */
package com.melvabex.dualapp;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.download.task.DownloadTask;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.download.DownloadHelper;
import com.melvabex.dualapp.extension.activity.ExtensionDetailActivity;
import com.melvabex.dualapp.extension.bean.BaseResponseBean;
import com.melvabex.dualapp.extension.bean.ExtensionPluginInfo;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;
import com.melvabex.dualapp.sandbox.beans.LocalScriptInfo;
import com.melvabex.dualapp.utils.DialogUtils;
import com.melvabex.dualapp.utils.ToastUtils;
import com.belradex.sandbox.SandboxAppManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtensionPluginAdapter extends BaseAdapter implements ItemPopupWindow.ItemListener {
    private BaseActivity activity;
    private LoaderManager loaderManager;
    private List<ExtensionPluginInfo> pluginList;
    private OnPluginActionListener listener;
    /**
     * Filled by getView for each bound row and keyed by extId as a string, the same form the popup
     * passes back.
     */
    private Map<String, ExtensionPluginInfo> pluginsById = new HashMap<>();
    private String pageName;
    /**
     * Holds the most recently built delete dialog, and both of its buttons dismiss through this
     * field.
     */
    private Dialog deleteDialog;
    private ItemPopupWindow popupMenu;
    /**
     * Callbacks for the server-side delete. They are always restarted under one loader id, so a
     * new delete replaces the loader of an earlier one.
     */
    private LoaderManager.LoaderCallbacks<BaseResponseBean> deleteCallbacks = new LoaderManager.LoaderCallbacks<BaseResponseBean>() {

        // Arguments of the loader created last, read back in onDeleteResult to get the extId to
        // report.
        private Bundle extras;

        @Override
        public Loader<BaseResponseBean> onCreateLoader(int id, Bundle args) {
            extras = args;
            // args is not null here because the only restartLoader call, in showDeleteDialog,
            // always passes a bundle holding "extId".
            return new DeleteCloudExtensionLoader(activity, args.getString("extId"));
        }

        @Override
        public void onLoaderReset(Loader<BaseResponseBean> loader) {

        }

        @Override
        public void onLoadFinished(Loader<BaseResponseBean> loader, BaseResponseBean data) {
            onDeleteResult(loader, data);
        }

        public void onDeleteResult(Loader<BaseResponseBean> loader, BaseResponseBean data) {
            // Only an rc of 0 counts as success. A null result or any other rc shows nothing, and
            // the row has already been removed locally either way.
            if (data != null && data.getRc() == 0) {
                ToastUtils.show("删除成功");
                AdEventReporter.trackPageParam("funnel_delete_extension_success", pageName, extras.getString("extId"));
            }
        }
    };

    public ExtensionPluginAdapter(BaseActivity activity, List<ExtensionPluginInfo> pluginList, String pageName, LoaderManager loaderManager, OnPluginActionListener listener) {
        this.activity = activity;
        this.pluginList = pluginList;
        this.pageName = pageName;
        this.loaderManager = loaderManager;
        this.listener = listener;

        View v = View.inflate(activity, R.layout.game_launcher_pop_layout, null);
        this.popupMenu = new ItemPopupWindow(v, this);
    }

    private void downloadPlugin(ExtensionPluginInfo plugin) {
        // Shows loading, hands the plugin's fields to CommonService as a bundle for the download
        // action, then logs the click.
        activity.showLoading();
        Bundle b = new Bundle();
        b.putString("extId", plugin.extId+"");
        b.putInt("verCode", plugin.verCode);
        b.putString("name", plugin.extTitle);
        // ctype 1 maps to download type 3 and every other ctype maps to 1; for example, ctype 0
        // sends 1.
        b.putInt("downloadType", plugin.ctype == 1 ? 3 : 1);
        b.putString("appPkgName", plugin.appPkgName);
        b.putInt("authLevel", plugin.authLevel);
        b.putInt("status", plugin.status);
        // Only reached after onItem1Clicked confirmed the app is installed for the current VUid.
        b.putInt("appVerCode", SandboxAppManager.getInstalledPackageInfo(activity, plugin.appPkgName).versionCode);
        b.putString("pageName", pageName);
        // Description, purchase, trial and price are sent as fixed empty or zero values.
        b.putString("desc", "");
        b.putInt("isBuy", 0);
        b.putInt("isTrial", 0);
        b.putInt("price", 0);
        b.putString("author", plugin.extAuthorName);
        CommonService.startAction3WithData(b);

        AdEventReporter.trackPageParam("click_download_extension_app", pageName, plugin.extId + "");
    }


    private void showDeleteDialog(final ExtensionPluginInfo plugin) {

        View v = View.inflate(activity, R.layout.game_launcher_dialog_delete_app, null);
        deleteDialog = DialogUtils.createDialog(v, activity);

        ImageView ivGameIcon = (ImageView) v.findViewById(R.id.iv_game_show);
        TextView tvGameName = (TextView) v.findViewById(R.id.tv_game_name);
        TextView tvGameDescription = (TextView) v.findViewById(R.id.tv_game_action_description);
        TextView btnOk = (TextView) v.findViewById(R.id.tv_sure);
        TextView btnCancel = (TextView) v.findViewById(R.id.tv_cancel);

        ImageLoader.load(activity, plugin.extAppIcon, ivGameIcon, R.drawable.common_place_bg, R.drawable.common_place_bg);
        tvGameName.setText(plugin.extTitle);
        tvGameDescription.setText(activity.getString(R.string.game_launcher_dialog_delete_extension_cloud_description));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local list changes before the server delete starts, so the row disappears
                // whatever the server later answers.
                plugin.isDownload = false;
                pluginList.remove(plugin);
                notifyDataSetChanged();
                deleteDialog.dismiss();
                AdEventReporter.trackPageParam("funnel_delete_extension_sure", pageName, plugin.extId + "");

                // 删除云端插件
                Bundle b = new Bundle();
                b.putString("extId", plugin.extId + "");
                // Using the callbacks' hashCode as the id gives every delete the same loader id,
                // so restartLoader drops any earlier loader with that id and starts one for this
                // extId.
                loaderManager.restartLoader(deleteCallbacks.hashCode(), b, deleteCallbacks);

                // The listener is optional, and a null listener just skips the notification.
                if (listener != null) {
                    listener.onPluginDeleted(plugin);
                }
            }
        });
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, so callers pass positions
     * below getCount.
     */
    public ExtensionPluginInfo getPlugin(int position) {
        return pluginList.get(position);
    }

    @Override
    public void onItem1Clicked(String extId) {
        // An extId that getView has not yet bound finds nothing, and the click then does nothing.
        ExtensionPluginInfo plugin = pluginsById.get(extId);
        if (plugin != null) {
            // Installation is checked in the current virtual user space, and only an installed app
            // leads on to downloadPlugin.
            if (!SandboxAppManager.isInstalled(activity, MyApp.getApp().getCurrentVUid(), plugin.appPkgName)) {
                ToastUtils.show("对应的应用没有安装");
            } else {
                downloadPlugin(plugin);
            }
        }
    }

    @Override
    public void bindItems(String extId, TextView downloadView, TextView deleteView, TextView detailView) {
        // Labels are set on every call, but the enabled states change only when the plugin is
        // found, so an unknown extId leaves them as they were.
        downloadView.setText(activity.getString(R.string.extension_download_to_local));
        deleteView.setText(activity.getString(R.string.extension_delete));
        detailView.setText(activity.getString(R.string.game_launcher_extent_app_detail));
        ExtensionPluginInfo plugin = pluginsById.get(extId);
        if (plugin != null) {
            // Download is offered only for a plugin not yet downloaded, delete always, and detail
            // only when status is 1.
            downloadView.setEnabled(!plugin.isDownload);
            deleteView.setEnabled(true);
            detailView.setEnabled(plugin.status == 1);
        }
    }

    public void addPlugins(List<ExtensionPluginInfo> plugins) {
        // Appends the new plugins, then recomputes the flags of every plugin in the list, older
        // ones included, before refreshing the views.
        pluginList.addAll(plugins);
        for (ExtensionPluginInfo plugin : pluginList) {
            DownloadTask task = DownloadHelper.getTask("" + plugin.extId);
            // A download task in status 5 marks the plugin downloaded outright.
            if (task != null && task.getStatus() == 5) {
                plugin.isDownload = true;
            } else {
                plugin.isDownload = false;
            }
            LocalPluginInfo localPlugin = null;
            // A ctype 1 plugin not yet downloaded is checked against a local script record and its
            // file. Other plugins, and ctype 1 plugins already marked by a task, are checked
            // against a local plugin record and its file. A record whose file is gone does not
            // count.
            if (plugin.ctype == 1 && !plugin.isDownload) {
                LocalScriptInfo localScript = LocalPackageRegistry.getScriptInfo(plugin.appPkgName, "" + plugin.extId, plugin.verCode);
                if (localScript != null && new File(localScript.getFilePath()).exists()) {
                    plugin.isDownload = true;
                }
            } else {
                localPlugin = LocalPackageRegistry.getPluginInfo(plugin.appPkgName, plugin.pkgName);
                if (localPlugin != null && new File(localPlugin.getPluginFilePath()).exists()) {
                    plugin.isDownload = true;
                }
            }
            // hasUpload changes only when a local plugin record exists, and otherwise keeps its
            // old value. Example: a record at version 3 with its file gone and a server verCode of
            // 5 leaves isDownload false, so hasUpload becomes true. With the file present,
            // hasUpload is false.
            if (localPlugin != null) {
                if (!plugin.isDownload && plugin.verCode > localPlugin.getPluginVercode()) {
                    plugin.hasUpload = true;
                    continue;
                }
                plugin.hasUpload = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onItem2Clicked(String extId) {
        ExtensionPluginInfo plugin = pluginsById.get(extId);
        if (plugin != null) {
            AdEventReporter.trackPageParam("click_delete_cloud_extension", pageName, plugin.extId + "");
            showDeleteDialog(plugin);
        }
    }

    @Override
    public void onItem3Clicked(String extId) {
        ExtensionPluginInfo plugin = pluginsById.get(extId);
        if (plugin != null) {
            ExtensionDetailActivity.start(activity, plugin.extId);
            AdEventReporter.trackPageParam("jump_extension_detail_from_cloud", pageName, plugin.extId + "");
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return pluginList == null ? 0 : pluginList.size();
    }

    @Override
    public Object getItem(int position) {
        return getPlugin(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when rows above are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a view is inflated only when none is given, and its holder travels in
        // the view's tag.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.extension_fragment_plugin_item_layout, null);
            holder = new ViewHolder();
            holder.ivPluginIcon = (ImageView) convertView.findViewById(R.id.iv_plugin_show);
            holder.ivMoreAction = (ImageView) convertView.findViewById(R.id.iv_more_action);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_plugin_title);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_plugin_author);
            holder.tvLastUse = (TextView) convertView.findViewById(R.id.tv_plugin_last_use);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ExtensionPluginInfo plugin = getPlugin(position);
        ImageLoader.load(activity, plugin.extAppIcon, holder.ivPluginIcon, R.drawable.common_place_bg, R.drawable.common_place_bg);
        // The click listener needs final references, and both are captured on each bind, so a
        // recycled view opens the popup for the plugin it currently shows.
        final ViewHolder finalHolder = holder;
        holder.ivMoreAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show(finalHolder.ivMoreAction, "" + plugin.extId);
            }
        });
        holder.tvTitle.setText(plugin.extTitle);
        // authLevel 2: official production, 1: official certification
        int authIcon = R.drawable.game_launcher_no_certification;
        if (plugin.authLevel == 2) {
            authIcon = R.drawable.game_launcher_offictial_production;
        } else if (plugin.authLevel == 1) {
            authIcon = R.drawable.game_launcher_offictial_certification;
        }
        holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, authIcon, 0);
        // The toast depends on two fields. authLevel 2 gives the applet tip, and authLevel 1 with
        // status 1 gives the passed-check tip. Anything else gives the unknown-source tip, for
        // example authLevel 1 with status 0.
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tip = activity.getResources().getString(R.string.game_launcher_unknown_source);
                if (plugin.authLevel == 2) {
                    tip = activity.getResources().getString(R.string.game_launcher_example_applet);
                } else if (plugin.authLevel == 1 && plugin.status == 1) {
                    tip = activity.getResources().getString(R.string.game_launcher_pass_checked);
                }
                ToastUtils.show(tip);
            }
        });
        holder.tvAuthor.setText("大小: " + plugin.extMaskFileSize);
        holder.tvLastUse.setText(String.format(activity.getString(R.string.extension_last_use), plugin.extLastUsedTime));
        holder.plugin = plugin;
        // Recording the plugin here is what lets the popup callbacks resolve this row's extId.
        pluginsById.put("" + plugin.extId, plugin);
        return convertView;
    }

    /**
     * Called after a plugin has been removed from the list and its server delete has been started.
     */
    public interface OnPluginActionListener {
        void onPluginDeleted(ExtensionPluginInfo plugin);
    }

    /**
     * Cached row views, plus the plugin last bound to them.
     */
    public static class ViewHolder {
        public ImageView ivPluginIcon;
        public ImageView ivMoreAction;
        public TextView tvTitle;
        public TextView tvAuthor;
        public TextView tvLastUse;
        public ExtensionPluginInfo plugin;
    }

}
