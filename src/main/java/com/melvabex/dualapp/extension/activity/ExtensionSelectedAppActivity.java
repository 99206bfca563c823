/*
 * Lets the user pick one app installed in the sandbox and returns its package name and label to
 * the caller. onCreate finds the views and caches the PackageManager. loadApps then fetches the
 * packages for the current VUid, drops those already keyed in the plugin ad config, and either
 * shows the empty state or fills the list through PackageAdapter. Tapping a row sends that app
 * back with RESULT_OK and closes the screen. The back button closes it without setting a result.
 */
package com.melvabex.dualapp.extension.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.mine.database.AdConfigCache;
import com.melvabex.dualapp.mine.task.bean.PluinAdConfigBean;
import com.belradex.sandbox.SandboxAppManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

@RoutePath(path = "ExtensionSelectedAppActivity")
public class ExtensionSelectedAppActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ListView appListView;
    private ImageView emptyImage;
    private TextView emptyText;

    private List<PackageInfo> packageList;
    private PackageManager packageManager;

    private void onAppSelected(int position) {
        // The position indexes packageList directly. This matches adapter positions because the
        // list has no header views and the adapter reads the same list.
        PackageInfo packageInfo = packageList.get(position);

        Intent intent = new Intent();
        intent.putExtra("pkgName", packageInfo.packageName);
        // The label is resolved from applicationInfo the same way the adapter shows it, so the
        // returned appName matches the row text.
        intent.putExtra("appName", packageManager.getApplicationLabel(packageInfo.applicationInfo));
        // The caller reads the result under the extra keys pkgName and appName.
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    // Drops apps that already appear in the ad extension config
    private void filterAdExtendApps() {
        PluinAdConfigBean pluginAdConfig = AdConfigCache.getPluginAdConfig();
        // Each level is null-checked, so a missing cached config or an empty adExtend map leaves
        // the list unchanged.
        if (pluginAdConfig != null && pluginAdConfig.getData() != null) {
            Map<String, PluinAdConfigBean.DataBean.AdExtendBean> adExtend = pluginAdConfig.getData().getAdExtend();
            if (adExtend != null && adExtend.size() != 0) {
                // Entries are removed through the iterator, because removing from the list inside
                // a for-each loop would throw ConcurrentModificationException.
                Iterator<PackageInfo> iterator = packageList.iterator();
                while (iterator.hasNext()) {
                    String packageName = iterator.next().packageName;
                    // Matching is by exact package name against the map keys; the map values are
                    // not read.
                    if (adExtend.containsKey(packageName)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public void loadApps() {
        // The filter below edits this same list in place, so afterwards packageList holds only the
        // apps the adapter and onAppSelected should see.
        packageList = SandboxAppManager.getInstalledPackageInfos(this, MyApp.getApp().getCurrentVUid());
        filterAdExtendApps();

        // When nothing is left, no adapter or click listener is set and only the empty image and
        // text are shown.
        if (packageList.size() == 0) {
            emptyImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space of the empty-state views in the layout.
            emptyImage.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.INVISIBLE);

            // An empty View is appended as a footer below the last row, before the adapter is
            // attached.
            appListView.addFooterView(new View(getContext2()));
            appListView.setAdapter(new PackageAdapter());
            appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onAppSelected(position);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extension_activity_add_app_layout);

        backButton = findViewById(R.id.iv_back);
        appListView = findViewById(R.id.lv_content);
        emptyImage = findViewById(R.id.iv_empty);
        emptyText = findViewById(R.id.tv_empty);
        backButton.setOnClickListener(this);

        // Must be set before loadApps, because the adapter reads every icon and label
        // through it.
        packageManager = getPackageManager();

        loadApps();
    }

    public class PackageAdapter extends BaseAdapter {

        public PackageInfo getPackageInfo(int position) {
            return packageList.get(position);
        }

        @Override
        public int getCount() {
            // Reports 0 rows while packageList is null.
            return packageList == null ? 0 : packageList.size();
        }

        @Override
        public Object getItem(int position) {
            return getPackageInfo(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they carry no identity beyond the current list
            // order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // A new row is inflated only when ListView has none to recycle. The ViewHolder kept in
            // the row's tag spares repeated findViewById calls when a row is reused.
            if (convertView == null) {
                convertView = View.inflate(getContext2(), R.layout.extension_activity_add_app_item_layout, null);
                mViewHolder = new ViewHolder();
                mViewHolder.iconView = convertView.findViewById(R.id.iv_app_show);
                mViewHolder.nameView = convertView.findViewById(R.id.tv_app_name);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            PackageInfo packageInfo = getPackageInfo(position);
            // Icon and label are looked up on every bind, including recycled rows, so a reused row
            // never shows the previous app.
            mViewHolder.iconView.setImageDrawable(packageManager.getApplicationIcon(packageInfo.applicationInfo));
            mViewHolder.nameView.setText(packageManager.getApplicationLabel(packageInfo.applicationInfo));

            return convertView;
        }
    }

    /**
     * Holds the two child views of one list row and is stored as that row's tag.
     */
    public class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
    }
}
