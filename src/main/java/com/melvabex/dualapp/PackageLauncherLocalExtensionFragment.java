/*
 * Lists the plugins and scripts available for one package and remembers which plugin the user
 * picks. onPageShow reads the package's registry entry and restarts two loaders, one on
 * PluginListLoader and one on PluginListLoader2 with the version code; each result is passed to
 * the adapter together with the registry's scripts for the package. Callers read the outcome
 * through getSelectedPlugin and getScripts.
 */
package com.melvabex.dualapp;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvabex.dualapp.base.LazyFragment;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;
import com.melvabex.dualapp.sandbox.beans.LocalScriptInfo;

import java.util.List;

/**
 * Description：包本地扩展列表
 */
@RoutePath(path = "PackageLauncherLocalExtensionFragment")
public class PackageLauncherLocalExtensionFragment extends LazyFragment implements PluginListAdapter
        .SelectListener {

    private View rootView;
    private RecyclerView recyclerView;
    private PluginListAdapter adapter;

    private PackageInfo packageInfo;
    private LocalPackageInfo localPackageInfo;

    /**
     * The no-argument constructor leaves packageInfo null, while initAdapter and both loaders read
     * its fields, so this constructor must be used before the view is created.
     */
    public PackageLauncherLocalExtensionFragment(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public PackageLauncherLocalExtensionFragment() {
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        initAdapter();
    }

    /**
     * Creates the adapter only once and gives it to each new list view; later calls just refresh it.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new PluginListAdapter(this.packageInfo.packageName, this.pageName, getActivity(), this);
        }
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageShow() {
        localPackageInfo = LocalPackageRegistry.getPackage(this.packageInfo.packageName);
        // Loader ids come from each callback object's hashCode, keeping the two loaders apart;
        // restartLoader drops any earlier loader so each showing loads afresh.
        getLoaderManager().restartLoader(pluginLoaderCallbacks.hashCode(), null, pluginLoaderCallbacks);
        getLoaderManager().restartLoader(extensionLoaderCallbacks.hashCode(), null, extensionLoaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<List<LocalPluginInfo>> extensionLoaderCallbacks = new LoaderManager
            .LoaderCallbacks<List<LocalPluginInfo>>() {

        @Override
        public Loader<List<LocalPluginInfo>> onCreateLoader(int id, Bundle args) {
            return new PluginListLoader2(getContext(), packageInfo.packageName, packageInfo.versionCode);
        }

        @Override
        public void onLoadFinished(Loader<List<LocalPluginInfo>> loader, List<LocalPluginInfo> data) {
            // Only this loader's result reports page success; both loaders hand the adapter the
            // same scripts and registry entry.
            reportPageSuccess("");
            adapter.updateData(data, LocalPackageRegistry.getAllScriptInfos(packageInfo.packageName), localPackageInfo);
        }

        @Override
        public void onLoaderReset(Loader<List<LocalPluginInfo>> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<List<LocalPluginInfo>> pluginLoaderCallbacks = new
            LoaderManager.LoaderCallbacks<List<LocalPluginInfo>>() {

        @Override
        public Loader<List<LocalPluginInfo>> onCreateLoader(int id, Bundle args) {
            return new PluginListLoader(getContext(), packageInfo.packageName);
        }

        @Override
        public void onLoadFinished(Loader<List<LocalPluginInfo>> loader, List<LocalPluginInfo> data) {
            adapter.updateData(data, LocalPackageRegistry.getAllScriptInfos(packageInfo.packageName), localPackageInfo);
        }

        @Override
        public void onLoaderReset(Loader<List<LocalPluginInfo>> loader) {

        }
    };

    private LocalPluginInfo selectedPlugin;

    @Override
    public void onPluginSelected(LocalPluginInfo localPluginInfo) {
        if (localPluginInfo == null) {
            selectedPlugin = null;
        } else {
            selectedPlugin = localPluginInfo;
        }
    }

    /**
     * Never returns null: without a selection, a new LocalPluginInfo of type 4 is returned.
     */
    public LocalPluginInfo getSelectedPlugin() {
        LocalPluginInfo localPluginInfo = new LocalPluginInfo();
        localPluginInfo.setType(4);
        return selectedPlugin != null ? selectedPlugin : localPluginInfo;
    }

    public List<LocalScriptInfo> getScripts() {
        // Null until onCreateView has built the adapter.
        return adapter == null ? null : adapter.getEnabledScripts();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.game_launcher_fragment_local_extension_layout, container, false);
        initRecyclerView();
        return rootView;
    }

}
