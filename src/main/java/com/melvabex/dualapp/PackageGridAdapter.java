/*
 * Fills a drag-enabled grid with one cell per local package, taking each cell's icon and label
 * from the sandbox's installed-package record found by package name. The package list is the
 * caller's own list, held by reference. One cell can be hidden through setHideItem and shown again
 * through clearSelection, which lets a drag show the item elsewhere. Each state change calls
 * notifyDataSetChanged so the grid rebinds every cell.
 */
package com.melvabex.dualapp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.widgets.dragGridView.DragGridAdapter;
import com.belradex.sandbox.SandboxAppManager;

import java.util.List;

public class PackageGridAdapter extends BaseAdapter implements DragGridAdapter {
    private final PackageManager packageManager;
    private Activity activity;
    /**
     * -1 hides no cell, because every real position is 0 or higher and so never matches.
     */
    private int selectedPosition = -1;
    private List<LocalPackageInfo> packages;

    public PackageGridAdapter(Activity activity, List<LocalPackageInfo> packages) {
        this.activity = activity;
        this.packages = packages;
        packageManager = activity.getPackageManager();
    }

    public LocalPackageInfo getPackage(int position) {
        return packages.get(position);
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid instead of throwing.
        return packages == null ? 0 : packages.size();
    }

    @Override
    public Object getItem(int position) {
        return getPackage(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes after removeItem shifts the items below
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridHolder holder;
        // A GridHolder is built and stored as the tag only for newly inflated views, so a recycled
        // view's tag must always be one.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.game_launcher_fragment_item_layout, null);
            holder = new GridHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_game_show);
            holder.title = (TextView) convertView.findViewById(R.id.tv_game_title);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        // The lookup runs on every bind; a package the sandbox no longer reports returns null and
        // falls to the blanking branch.
        PackageInfo targetInfo = SandboxAppManager.getInstalledPackageInfo(activity,
                getPackage(position).getPackageName());
        if (targetInfo != null) {
            holder.icon.setImageDrawable(packageManager.getApplicationIcon(targetInfo.applicationInfo));
            holder.title.setText(packageManager.getApplicationLabel(targetInfo.applicationInfo));
        } else {
            // A recycled cell must not keep the previous package's icon and title.
            holder.icon.setImageDrawable(null);
            holder.title.setText(null);
        }
        // Both branches are needed because a recycled view may still be INVISIBLE from an earlier
        // hidden position.
        if (position == selectedPosition) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
    }

    @Override
    public void setHideItem(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int position) {
        // This removes from the list given to the constructor, so the caller sees the change too;
        // an out-of-range position throws from List.remove.
        packages.remove(position);
        notifyDataSetChanged();
    }

    public static class GridHolder {
        public ImageView icon;
        public TextView title;
    }

}
