/*
 * Shows plugins in a RecyclerView with at most one selected at a time, tracked by id in
 * selectedPluginId, where "#" means none. Taps on a row, on its expanded panel or on a preview
 * image go through togglePlugin, which updates the id, reports the plugin or null to the
 * SelectListener and rebinds every row. The selected row expands into a mod, memory or script
 * panel, picked by plugin type and id. The script panel nests a ScriptAdapter whose toggles edit
 * disabledScriptIds, which getEnabledScripts reads back. updateData replaces the data and can
 * restore a saved selection, and long-press paths open a confirm dialog that deletes a plugin.
 */
package com.melvabex.dualapp;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.download.DownloadManager;
import com.melvabex.dualapp.extension.activity.ExtensionDetailActivity;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;
import com.melvabex.dualapp.sandbox.beans.LocalScriptInfo;
import com.melvabex.dualapp.utils.DialogUtils;
import com.melvabex.dualapp.utils.ToastUtils;
import com.melvabex.dualapp.widgets.ToggleButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PluginListAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    private final String fromPage;
    private String hostId;
    /**
     * This is replaced on each showDeleteDialog call, and the button handlers dismiss whatever
     * dialog it holds when they are clicked.
     */
    private Dialog deleteDialog;
    private SelectListener listener;
    private List<LocalPluginInfo> plugins = new ArrayList();
    private List<LocalScriptInfo> scripts = new ArrayList();
    /**
     * "#" is the no-selection marker: togglePlugin and the delete confirm reset to it, and
     * autoSelectInstalled only acts while it is set.
     */
    private String selectedPluginId = "#";
    /**
     * Ids of scripts switched off; a script whose id is absent counts as enabled. A non-empty set
     * also blocks autoSelectInstalled, and updateData never clears it.
     */
    private Set<String> disabledScriptIds = new HashSet<>();

    public PluginListAdapter(String hostId, String fromPage, Activity activity, SelectListener listener) {
        this.fromPage = fromPage;
        this.hostId = hostId;
        this.activity = activity;
        this.listener = listener;
    }

    public void showDeleteDialog(final LocalPluginInfo plugin, final int pluginPos) {
        // The shared delete-app dialog layout is reused; its icon is hidden and only the plugin
        // name and the extension-delete text are filled in.
        View contentView = View.inflate(activity, R.layout.game_launcher_dialog_delete_app, null);
        deleteDialog = DialogUtils.createDialog(contentView, activity);
        ImageView icon = (ImageView) contentView.findViewById(R.id.iv_game_show);
        TextView name = (TextView) contentView.findViewById(R.id.tv_game_name);
        TextView desc = (TextView) contentView.findViewById(R.id.tv_game_action_description);
        TextView btnOk = (TextView) contentView.findViewById(R.id.tv_sure);
        TextView btnCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        icon.setVisibility(View.GONE);
        name.setText(plugin.getPluginName());
        desc.setText(activity.getString(R.string.game_launcher_dialog_delete_extension_description));
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming drops the download task, the row and the registry entry for this
                // plugin. It also clears the selection and tells the listener null, even when
                // another plugin was the selected one.
                DownloadManager dm = DownloadManager.getInstance();
                dm.deleteTask(plugin.getPluginId());
                // Removal is by equality rather than by position, so it stays correct if rows
                // moved after the dialog opened.
                plugins.remove(plugin);
                selectedPluginId = "#";
                listener.onPluginSelected(null);
                notifyDataSetChanged();
                LocalPackageRegistry.removePluginInfo(hostId, plugin.getPluginPkgName());
                AdEventReporter.trackPageParam("click_delete_local_extension", fromPage, plugin.getPluginId());
                deleteDialog.dismiss();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PluginHolder createHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and viewType is ignored.
        View contentView = View.inflate(activity, R.layout.game_launcher_extent_app_item_layout, null);
        return new PluginHolder(contentView);
    }

    public void updateData(List<LocalPluginInfo> plugins, List<LocalScriptInfo> scripts, LocalPackageInfo lpi) {
        // A null argument keeps the current list of that kind. A non-null one replaces the
        // contents of the adapter's own list, so the caller's later edits to the list it passed do
        // not show.
        if (plugins != null) {
            this.plugins.clear();
            this.plugins.addAll(plugins);
        }
        if (scripts != null) {
            this.scripts.clear();
            this.scripts.addAll(scripts);
        }
        // Auto-selection runs before the rebind, so the first draw already shows the restored
        // selection.
        autoSelectInstalled(lpi);
        notifyDataSetChanged();
    }

    private void autoSelectInstalled(LocalPackageInfo lpi) {
        // This acts only while nothing is selected and no script is disabled. Once the user picks
        // a plugin or turns a script off, later updateData calls do not override that choice.
        if (selectedPluginId.equals("#") && disabledScriptIds.size() <= 0) {
            if (listener != null && lpi != null && !TextUtils.isEmpty(lpi.getInstalledPluginId())) {
                // The id is kept even when no plugin in the list matches. In that case the
                // listener is not called, and the id is no longer "#", so auto-selection will not
                // run again.
                selectedPluginId = lpi.getInstalledPluginId();
                for (int i = 0; i < plugins.size(); i++) {
                    if (selectedPluginId.equals(plugins.get(i).getPluginId())) {
                        listener.onPluginSelected(plugins.get(i));
                        break;
                    }
                }
                // For plugin id "1" with saved script ids, every current script missing from the
                // saved set is disabled. For example, scripts a, b and c with saved {a, c} give
                // disabled {b}.
                if ("1".equals(selectedPluginId) && lpi.getSelectScriptIds() != null && scripts.size() > 0) {
                    Set<String> selectScriptIds = lpi.getSelectScriptIds();
                    for (LocalScriptInfo script : scripts) {
                        if (!selectScriptIds.contains(script.getId())) {
                            disabledScriptIds.add(script.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new list each call, keeping the order of scripts and skipping any id in
     * disabledScriptIds.
     */
    public List<LocalScriptInfo> getEnabledScripts() {
        List<LocalScriptInfo> enabledScripts = new ArrayList<>();

        for (LocalScriptInfo scriptInfo : scripts) {
            if (!disabledScriptIds.contains(scriptInfo.getId())) {
                enabledScripts.add(scriptInfo);
            }
        }

        return enabledScripts;
    }

    @Override
    public int getItemCount() {
        return plugins == null ? 0 : plugins.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindPlugin((PluginHolder) holder, position);
    }

    public void bindPlugin(PluginHolder holder, final int position) {
        final LocalPluginInfo plugin = plugins.get(position);
        holder.titleText.setText(plugin.getPluginName());
        // Badge choice: auth level 2 wins whatever the status; level 1 needs status 1; anything
        // else keeps the default. For example, level 1 with status 0 gets the no-certification
        // drawable.
        int drawableId = R.drawable.game_launcher_no_certification;
        if (plugin.getAuthLevel() == 2) {
            drawableId = R.drawable.game_launcher_offictial_production;
        } else if (plugin.getAuthLevel() == 1 && plugin.getStatus() == 1) {
            drawableId = R.drawable.game_launcher_offictial_certification;
        }
        holder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
        // The toast follows the same three-way rule as the badge, so the tip text always matches
        // the icon shown.
        holder.titleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String tip = activity.getResources().getString(R.string.game_launcher_unknown_source);
                if (plugin.getAuthLevel() == 2) {
                    tip = activity.getResources().getString(R.string.game_launcher_example_applet);
                } else if (plugin.getAuthLevel() == 1 && plugin.getStatus() == 1) {
                    tip = activity.getResources().getString(R.string.game_launcher_pass_checked);
                }
                ToastUtils.show(tip);
            }
        });
        holder.checkIcon.setSelected(selectedPluginId.equals(plugin.getPluginId()));
        // Only the selected row expands: type 2 binds the mod panel, and type 3 binds the script
        // panel for id "1" and the memory panel otherwise. Other types and unselected rows
        // collapse explicitly, because recycled holders may still show an earlier panel.
        if (selectedPluginId.equals(plugin.getPluginId())) {
            switch (plugin.getType()) {
                case 2:
                    bindModItem(holder, plugin, position);
                    break;
                case 3:
                    if ("1".equals(plugin.getPluginId())) {
                        bindScriptItem(holder, plugin, position);
                    } else {
                        bindMemoryItem(holder, plugin, position);
                    }
                    break;
                default:
                    holder.contentLayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.contentLayout.setVisibility(View.GONE);
        }
        // Click handlers capture the bind-time position. It stays valid because every change in
        // this adapter calls notifyDataSetChanged, which rebinds all rows.
        holder.rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlugin(position);
            }
        });
        holder.rootView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed, returning true, even for ids "1", "2" and "3", where
                // no dialog opens.
                if (!("1".equals(plugin.getPluginId()) || "2".equals(plugin.getPluginId()))) {
                    if (!"3".equals(plugin.getPluginId())) {
                        showDeleteDialog(plugin, position);
                    }
                }
                return true;
            }
        });
    }

    private void bindScriptItem(PluginHolder holder, final LocalPluginInfo plugin, int pos) {
        // Only the plugin is checked here; unlike the mod and memory panels, an empty author does
        // not collapse this panel.
        if (plugin == null) {
            holder.contentLayout.setVisibility(View.GONE);
            return;
        }

        // Each panel binder shows its own sub-layout and hides the other two, because a recycled
        // holder may have shown a different panel.
        holder.scriptLayout.setVisibility(View.VISIBLE);
        holder.memoryLayout.setVisibility(View.GONE);
        holder.modLayout.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);

        View root = holder.scriptLayout;
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlugin(pos);
            }
        });
        //作者
        TextView tvAuthor = (TextView) root.findViewById(R.id.tv_plugin_author);
        // The author line is hidden when empty but its text is still formatted and set.
        tvAuthor.setVisibility(TextUtils.isEmpty(plugin.getAuthor()) ? View.GONE : View.VISIBLE);
        tvAuthor.setText(Html.fromHtml(String.format(activity
                .getString(R.string.game_launcher_extent_app_author), plugin
                .getAuthor())));
        //简介
        TextView tvDes = (TextView) root.findViewById(R.id.tv_plugin_description);
        tvDes.setVisibility(TextUtils.isEmpty(plugin.getDesc()) ? View.GONE : View.VISIBLE);
        tvDes.setText(plugin.getDesc());
        //状态
        TextView tvStatus = (TextView) root.findViewById(R.id.tv_plugin_detail);
        // Status 1 gets a clickable detail label. Any other status gets the other label and color
        // and a null listener, which also removes a listener left on a recycled view.
        tvStatus.setText(plugin.getStatus() == 1 ? "查看详情" : "已下架");
        tvStatus.setTextColor(plugin.getStatus() == 1 ? 0xff7EAEFF : 0xffBCBCBC);
        OnClickListener listener = null;
        if (plugin.getStatus() == 1) {
            listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The plugin id is parsed with Integer.valueOf, so this path needs a numeric
                    // id or it throws NumberFormatException.
                    ExtensionDetailActivity.start(activity, Integer.valueOf(plugin.getPluginId()));
                    AdEventReporter.trackPageParam("jump_extension_detail", fromPage, plugin.getPluginId());
                }
            };
        }
        tvStatus.setOnClickListener(listener);
        // 列表
        RecyclerView scriptsRcv = (RecyclerView) root.findViewById(R.id.rv_scripts);
        // The nested list gets a fresh ScriptAdapter over the shared scripts list on every bind,
        // so toggles always reflect the current disabledScriptIds. An empty list hides it.
        if (scripts.size() == 0) {
            scriptsRcv.setVisibility(View.GONE);
        } else {
            scriptsRcv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            scriptsRcv.setItemAnimator(new DefaultItemAnimator());
            scriptsRcv.setHasFixedSize(true);
            scriptsRcv.setAdapter(new ScriptAdapter());
            scriptsRcv.setVisibility(View.VISIBLE);
            // Nested scrolling is off so the inner list moves with the outer RecyclerView instead
            // of scrolling on its own.
            scriptsRcv.setNestedScrollingEnabled(false);
        }

        // Tapping the panel background toggles like the row does, which collapses it since this
        // plugin is the selected one.
        holder.contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlugin(pos);
            }
        });
    }

    private void bindModItem(PluginHolder holder, LocalPluginInfo plugin, int pluginPos) {
        // The mod panel needs a non-empty author; without one the expanded content stays collapsed
        // even though the row is selected.
        if (plugin == null || TextUtils.isEmpty(plugin.getAuthor())) {
            holder.contentLayout.setVisibility(View.GONE);
            return;
        }

        holder.scriptLayout.setVisibility(View.GONE);
        holder.memoryLayout.setVisibility(View.GONE);
        holder.modLayout.setVisibility(View.VISIBLE);
        holder.contentLayout.setVisibility(View.VISIBLE);

        View root = holder.modLayout;

        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlugin(pluginPos);
            }
        });
        // Long-press here opens the delete dialog without the id check used on the row itself.
        root.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(plugin, pluginPos);
                return true;
            }
        });
        // 图片
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.rv_plugin_pics);
        // The image strip appears only with at least one URL. ImageAdapter copies the URLs and
        // records this plugin and position so image taps act on the same row.
        if (plugin.getImages() != null && plugin.getImages().size() != 0) {
            rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            rv.setItemAnimator(new DefaultItemAnimator());
            rv.setHasFixedSize(true);
            rv.setAdapter(new ImageAdapter(plugin.getImages(), plugin, pluginPos));
            rv.setVisibility(View.VISIBLE);
            rv.setNestedScrollingEnabled(false);
        } else {
            rv.setVisibility(View.GONE);
        }
        //作者
        TextView tvAuthor = (TextView) root.findViewById(R.id.tv_plugin_author);
        // Unlike the script panel, the author line is not hidden here, because an empty author
        // already returned early.
        tvAuthor.setText(Html.fromHtml(String.format(activity
                .getString(R.string.game_launcher_extent_app_author), plugin
                .getAuthor())));
        //简介
        TextView tvDes = (TextView) root.findViewById(R.id.tv_plugin_description);
        tvDes.setText(plugin.getDesc());
        //状态
        TextView tvStatus = (TextView) root.findViewById(R.id.tv_plugin_detail);
        tvStatus.setText(plugin.getStatus() == 1 ? "查看详情" : "已下架");
        tvStatus.setTextColor(plugin.getStatus() == 1 ? 0xff7EAEFF : 0xffBCBCBC);
        OnClickListener listener = null;
        if (plugin.getStatus() == 1) {
            listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExtensionDetailActivity.start(activity, Integer.valueOf(plugin.getPluginId()));
                    AdEventReporter.trackPageParam("jump_extension_detail", fromPage, plugin.getPluginId());
                }
            };
        }
        tvStatus.setOnClickListener(listener);
    }

    private void bindMemoryItem(PluginHolder holder, LocalPluginInfo plugin, int pluginPos) {
        // The memory panel has no image strip and no click or long-press on its own sub-layout;
        // only contentLayout gets a toggle click.
        if (plugin == null || TextUtils.isEmpty(plugin.getAuthor())) {
            holder.contentLayout.setVisibility(View.GONE);
            return;
        }

        holder.scriptLayout.setVisibility(View.GONE);
        holder.memoryLayout.setVisibility(View.VISIBLE);
        holder.modLayout.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);

        View root = holder.memoryLayout;
        //作者
        TextView tvAuthor = (TextView) root.findViewById(R.id.tv_plugin_author);
        tvAuthor.setText(Html.fromHtml(String.format(activity
                .getString(R.string.game_launcher_extent_app_author), plugin
                .getAuthor())));
        //简介
        TextView tvDes = (TextView) root.findViewById(R.id.tv_plugin_description);
        tvDes.setText(plugin.getDesc());
        //状态
        TextView tvStatus = (TextView) root.findViewById(R.id.tv_plugin_detail);
        tvStatus.setText(plugin.getStatus() == 1 ? "查看详情" : "已下架");
        tvStatus.setTextColor(plugin.getStatus() == 1 ? 0xff7EAEFF : 0xffBCBCBC);
        OnClickListener listener = null;

        if (plugin.getStatus() == 1) {
            listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExtensionDetailActivity.start(activity, Integer.valueOf(plugin.getPluginId()));
                    AdEventReporter.trackPageParam("jump_extension_detail", fromPage, plugin.getPluginId());
                }
            };
        }

        tvStatus.setOnClickListener(listener);
        holder.contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlugin(pluginPos);
            }
        });
    }

    /**
     * Selecting the plugin that is already selected resets to "#" and reports null; selecting any
     * other plugin makes it the selection. A plugin with an empty id is ignored completely, with
     * no listener call and no rebind.
     */
    private void togglePlugin(int plugPos) {
        LocalPluginInfo plugin = plugins.get(plugPos);
        if (!TextUtils.isEmpty(selectedPluginId) && !TextUtils.isEmpty(plugin.getPluginId())) {
            if (selectedPluginId.equals(plugin.getPluginId())) {
                selectedPluginId = "#";
                plugin = null;
            } else {
                selectedPluginId = plugin.getPluginId();
            }
            // The listener is null-checked here, so a null listener only skips the callback on
            // this path.
            if (listener != null) {
                listener.onPluginSelected(plugin);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Receives the newly selected plugin, or null when the selection is cleared by toggling or
     * deleting.
     */
    public interface SelectListener {
        void onPluginSelected(LocalPluginInfo localPluginInfo);
    }

    /**
     * Caches the row views once per holder so binding does not repeat findViewById for the
     * row-level views.
     */
    public static class PluginHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView checkIcon;
        public LinearLayout contentLayout;
        public View memoryLayout;
        public View modLayout;
        public View scriptLayout;
        public TextView titleText;

        public PluginHolder(View root) {
            super(root);
            rootView = root;
            titleText = (TextView) root.findViewById(R.id.tv_extent_app_title);
            checkIcon = (ImageView) root.findViewById(R.id.iv_extent_app_select);
            contentLayout = (LinearLayout) root.findViewById(R.id.ll_extent_app_content);
            modLayout = root.findViewById(R.id.mod_layout);
            scriptLayout = root.findViewById(R.id.script_layout);
            memoryLayout = root.findViewById(R.id.memory_layout);
        }
    }

    public static class ScriptHolder extends RecyclerView.ViewHolder {
        public TextView authorText;
        public TextView descText;
        public TextView nameText;
        public TextView statusText;
        public ToggleButton toggle;

        public ScriptHolder(View root) {
            super(root);
            toggle = (ToggleButton) root.findViewById(R.id.tb_plugin_select);
            nameText = (TextView) root.findViewById(R.id.tv_plugin_name);
            authorText = (TextView) root.findViewById(R.id.tv_plugin_author);
            descText = (TextView) root.findViewById(R.id.tv_plugin_description);
            statusText = (TextView) root.findViewById(R.id.tv_plugin_detail);
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageHolder(View root) {
            super(root);
            image = (ImageView) root;
        }
    }

    private class ScriptAdapter extends RecyclerView.Adapter<ScriptHolder> {

        public void bindScript(ScriptHolder holder, final int position) {
            final LocalScriptInfo script = scripts.get(position);
            holder.toggle.setVisibility(View.VISIBLE);
            // The toggle starts on unless the script's id is in disabledScriptIds.
            holder.toggle.setToggle(!disabledScriptIds.contains(script.getId()));
            holder.toggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
                @Override
                public void onToggle(boolean on) {
                    // Switching off adds the id and switching on removes it. Nothing is rebound,
                    // because the toggle already shows its own state and getEnabledScripts reads
                    // the set directly.
                    if (!on) {
                        disabledScriptIds.add(script.getId());
                    } else if (disabledScriptIds.contains(script.getId())) {
                        disabledScriptIds.remove(script.getId());
                    }
                }
            });
            holder.nameText.setText(script.getName());
            holder.authorText.setText(Html.fromHtml(String.format(activity
                    .getString(R.string.game_launcher_extent_app_author), script
                    .getAuthor())));
            holder.descText.setText(script.getDesc());
            holder.statusText.setText(script.getStatus() == 1 ? "查看详情" : "已下架");
            holder.statusText.setTextColor(script.getStatus() == 1 ? 0xff7EAEFF : 0xffBCBCBC);
            OnClickListener listener = null;
            if (script.getStatus() == 1) {
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Like the plugin detail link, this parses the script id with
                        // Integer.valueOf, so it must be numeric.
                        ExtensionDetailActivity.start(activity, Integer.valueOf(script.getId()));
                        AdEventReporter.trackPageParam("jump_extension_detail", fromPage, script.getId());
                    }
                };
            }
            holder.statusText.setOnClickListener(listener);
            // INVISIBLE rather than GONE keeps the author line's space, so rows with and without
            // an author keep the same layout.
            if (TextUtils.isEmpty(script.getAuthor())) {
                holder.authorText.setVisibility(View.INVISIBLE);
            } else {
                holder.authorText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return scripts == null ? 0 : scripts.size();
        }

        @Override
        public void onBindViewHolder(ScriptHolder holder, int position) {
            bindScript(holder, position);
        }

        @Override
        public ScriptHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ScriptHolder createHolder(ViewGroup parent, int viewType) {
            View root = View.inflate(activity, R.layout.game_launcher_extent_app_script_item_layout, null);
            return new ScriptHolder(root);
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
        /**
         * The owning plugin and its row position are held so every image in the strip toggles or
         * deletes that same plugin.
         */
        private LocalPluginInfo plugin;
        private int pluginIndex;
        private List<String> urls = new ArrayList<>();

        public ImageAdapter(List<String> urls, LocalPluginInfo plugin, int pluginIndex) {
            this.urls.addAll(urls);
            this.plugin = plugin;
            this.pluginIndex = pluginIndex;
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            bindImage(holder, position);
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ImageHolder createHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            // Each image is a fixed-size, center-cropped ImageView built in code with a right
            // margin only, spacing the horizontal strip.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    activity.getResources().getDimensionPixelOffset(R.dimen.xxdp110),
                    activity.getResources().getDimensionPixelOffset(R.dimen.xxdp67));
            params.setMargins(0, 0, activity.getResources().getDimensionPixelOffset(R.dimen.xxdp15), 0);
            image.setLayoutParams(params);
            // Image clicks forward to the plugin row, so tapping a preview collapses or selects
            // the plugin like tapping the row does.
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlugin(pluginIndex);
                }
            });
            image.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(plugin, pluginIndex);
                    return true;
                }
            });
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new ImageHolder(image);
        }

        public void bindImage(ImageHolder holder, int position) {
            String url = urls.get(position);
            // The image is fetched from the URL at this position, with the same placeholder
            // drawable passed for both drawable arguments.
            ImageLoader.load(activity, url, holder.image, R.drawable.common_place_bg, R.drawable.common_place_bg);
        }
    }
}
