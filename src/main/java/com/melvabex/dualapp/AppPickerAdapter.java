/*
 * ListView adapter over a fixed list of installed packages with multi-selection. The selection is
 * kept as package names in a set, toggled by row position and read back by getSelectedPackages in
 * list order. Every toggle refreshes the rows so the tick shows at once. Each row shows the app's
 * icon, its label and a tick for selected apps.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The device's apps to pick from; a tap toggles an app's selection.
 */
public class AppPickerAdapter extends BaseAdapter {
    private final Context context;
    private final List<PackageInfo> packages;
    /**
     * Keyed by package name, not position, so each app is picked at most once.
     */
    private final Set<String> selected = new HashSet<>();

    public AppPickerAdapter(Context context, List<PackageInfo> packages) {
        this.context = context;
        this.packages = packages;
    }

    public void toggleSelection(int position) {
        String packageName = packages.get(position).packageName;
        // remove returns false when the name was absent, and then it is added: e.g. tapping row 2
        // twice selects it and then clears it.
        if (!selected.remove(packageName)) {
            selected.add(packageName);
        }
        notifyDataSetChanged();
    }

    /** The picked apps among those listed now. */
    public List<PackageInfo> getSelectedPackages() {
        List<PackageInfo> result = new ArrayList<>();
        // Walks packages rather than the set, so the result follows list order.
        for (PackageInfo pkg : packages) {
            if (selected.contains(pkg.packageName)) {
                result.add(pkg);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused; every field, the tick included, is set again below, so nothing carries
        // over from a recycled row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.package_add_item, parent, false);
        }
        PackageInfo pkg = packages.get(position);
        PackageManager pm = context.getPackageManager();
        ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(pkg.applicationInfo.loadIcon(pm));
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(pkg.applicationInfo.loadLabel(pm));
        // INVISIBLE rather than GONE keeps the tick's space, so the row layout does not shift.
        convertView.findViewById(R.id.iv_app_selected).setVisibility(selected.contains(pkg.packageName) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
