/*
 * Lists the extensions installed on the device, both plugins and scripts, as a paged,
 * pull-to-refresh list, then writes status and cloud-upload flags fetched from the server over
 * them. Each time the page is shown, loadLocalPlugins rebuilds allPlugins from
 * LocalPackageRegistry, newest update first, along with a comma-separated id string. loadPage then
 * hands ten-row slices to the adapter. A LocalInfoLoader sends the id string, and applyLocalInfo
 * merges its JSON reply into those same plugin objects. shownPlugins, the list handed to the
 * adapter, grows with each slice, and its size tells loadPage where the next slice starts.
 */
package com.melvabex.dualapp;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.base.LazyFragment;
import com.melvabex.dualapp.extension.bean.ExtensionPluginInfo;
import com.melvabex.dualapp.extension.bean.LocalInfoResponse;
import com.melvabex.dualapp.mine.beans.UserInfoBean;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;
import com.melvabex.dualapp.sandbox.beans.LocalScriptInfo;
import com.melvabex.library.widgets.pulltorefresh.XRefreshView;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;
import com.melvabex.library.widgets.pulltorefresh.smileyloadingview.SmileyHeaderView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*主界面 - 扩展 - 下载历史*/
@RoutePath(path = "ExtensionLocalFragment")
public class ExtensionDownloadHistoryFragment extends LazyFragment implements View.OnClickListener, ExtensionAdapter.OnExtensionDeletedListener, LoginObserver {

    private View rootView;
    private ProgressRelativeLayout progressLayout;
    private XRefreshView refreshView;
    private ListView listView;
    private ImageView backToTopButton;
    /**
     * True when the next slice should replace the list (first show, pull to refresh, login change)
     * rather than be appended. showPlugins sets it back to false after a replace.
     */
    private boolean reloading = true;
    /**
     * Makes the loading view appear only on the first loadPage call in this fragment's life.
     */
    private boolean firstLoad = true;
    private ExtensionAdapter pluginAdapter;
    /**
     * The list given to the adapter. loadPage reads its size as the start of the next slice, so it
     * is cleared on a replace before new rows are added.
     */
    private List<ExtensionPluginInfo> shownPlugins = new ArrayList<>();
    /**
     * Every local plugin and script, sorted newest first. Pages are sliced from this list, and
     * server info is written into its objects.
     */
    private List<ExtensionPluginInfo> allPlugins = new ArrayList<>();
    private int pageIndex = 0;
    /**
     * Formats extLastUsedTime, which every row gets as the date of the rebuild.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds each id of allPlugins followed by a comma, for example "12,7,". The loader cuts off
     * the last comma.
     */
    private StringBuilder extIdsBuilder = new StringBuilder();
    private PackageManager packageManager;

    /**
     * Only acts when rc is 0 and data is present. If two server entries share an extId, the later
     * one replaces the earlier one in the map.
     */
    private void applyLocalInfo(final LocalInfoResponse response) {
        if (response != null && response.getRc() == 0 && response.getData() != null) {
            List<LocalInfoResponse.DataBean.ExtsInfoBean> responseList = response.getData().getExtsInfo();
            if (responseList != null) {
                // Indexes the server entries by extId, so each local plugin is found by its own
                // id. A plugin the server leaves out keeps its local values.
                Map<Object, LocalInfoResponse.DataBean.ExtsInfoBean> responseMap = new HashMap<>();
                for (LocalInfoResponse.DataBean.ExtsInfoBean resInfo :
                        responseList) {
                    responseMap.put(resInfo.getExtId(), resInfo);
                }
                for (ExtensionPluginInfo plugin :
                        allPlugins) {
                    LocalInfoResponse.DataBean.ExtsInfoBean resp = responseMap.get(plugin.extId);
                    if (resp == null) {
                        continue;
                    }
                    plugin.status = resp.getStatus();
                    plugin.isUploadExt = resp.isIsUploadCloud();
                }
            }
        }
    }

    /**
     * Fetches server info for the ids in extIdsBuilder. onPageShow restarts it using this object's
     * hash code as the loader id, so each show drops the previous request and starts a new one.
     */
    private LoaderManager.LoaderCallbacks<String> loaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {

        @Override
        public Loader<String> onCreateLoader(int i, Bundle bundle) {
            // Cuts the trailing comma, so "12,7," becomes "12,7". An empty builder would call
            // substring(0, -1) and throw, which is why onPageShow starts this loader only when the
            // builder has content.
            return new LocalInfoLoader(getContext(), extIdsBuilder.substring(0, extIdsBuilder.length() - 1));
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String s) {
            onLoadResult(loader, s);
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {

        }

        // The reply arrives as raw JSON text. A parse failure is printed, and every plugin keeps
        // its local values.
        private void onLoadResult(Loader<String> loader, String s) {
            try {
                Gson gson = new Gson();
                LocalInfoResponse response = gson.fromJson(s, LocalInfoResponse.class);
                applyLocalInfo(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * On a replace, this stops the refresh animation, reports the page, clears shownPlugins and
     * sets reloading back to false before adding rows. On an append, it only stops the load-more
     * animation.
     */
    private void showPlugins(List<ExtensionPluginInfo> plugins) {
        progressLayout.showContent();
        if (reloading) {
            reportPageSuccess("");

            refreshView.stopRefresh();
            reloading = false;
            shownPlugins.clear();
        } else {
            refreshView.stopLoadMore(true);
        }
        pluginAdapter.addExtensions(plugins);
    }

    /**
     * Rebuilds allPlugins and extIdsBuilder from scratch on each call, so rows for removed
     * packages disappear and ids never pile up across calls.
     */
    private void loadLocalPlugins() {
        allPlugins.clear();
        extIdsBuilder = extIdsBuilder.delete(0, extIdsBuilder.length());
        // Computed once, so every row from this rebuild carries the same date string.
        String extLastUsedTime = dateFormat.format(new Date());
        Map<String, LocalPackageInfo> packageInfoMap = LocalPackageRegistry.getAllPackages();
        for (String pkg :
                packageInfoMap.keySet()) {
            LocalPackageInfo info = packageInfoMap.get(pkg);
            // Each package adds one row per entry in its plugin map, marked ctype 2.
            Map<String, LocalPluginInfo> pluginMap = info.getLocalPluginInfoMap();
            if (pluginMap != null && pluginMap.size() > 0) {
                for (String plugPkg :
                        pluginMap.keySet()) {
                    ExtensionPluginInfo plug = new ExtensionPluginInfo();
                    plug.isDownload = true;

                    plug.ctype = 2;
                    plug.appPkgName = info.getPackageName();
                    LocalPluginInfo localPlugin = pluginMap.get(plugPkg);

                    plug.status = localPlugin.getStatus();
                    plug.authLevel = localPlugin.getAuthLevel();
                    plug.extAuthorName = localPlugin.getAuthor();
                    // Plugin ids are kept as strings and must be numeric; otherwise
                    // Integer.valueOf throws NumberFormatException, which nothing in this method
                    // catches.
                    plug.extId = Integer.valueOf(localPlugin.getPluginId());
                    plug.pkgName = localPlugin.getPluginPkgName();
                    plug.verCode = localPlugin.getPluginVercode();
                    plug.extTitle = localPlugin.getPluginName();
                    plug.lastUpdateTime = localPlugin.getLastUpdateTime();
                    File apk = new File(localPlugin.getPluginFilePath());
                    // roundFileSize returns bytes rounded up to a display step, and dividing by
                    // 1000 gives KB. A 250,000-byte file rounds to 300,000 and shows as 300KB. A
                    // 2,345,000-byte file rounds to 2,000,000, giving extSizeKb 2000, and shows as
                    // 2.0MB.
                    long extSizeKb = roundFileSize(apk.length()) / 1000; //byte / KB
                    if (extSizeKb >= 1000) {
                        String size = String.format("%.1fMB", extSizeKb * 1.0f / 1000);
                        plug.extMaskFileSize = size;
                    } else if (extSizeKb > 0 && extSizeKb < 1000) {
                        // Reached only for 1 to 999 KB. Zero KB, as for a missing file whose
                        // length() is 0, sets no size and leaves the field at its default.
                        String size = extSizeKb + "KB";
                        plug.extMaskFileSize = size;
                    }


                    plug.extLastUsedTime = extLastUsedTime;

                    extIdsBuilder.append(plug.extId + ",");
                    allPlugins.add(plug);
                }
            }
            // Scripts sit in a two-level map. Every inner entry becomes its own row with ctype 1,
            // so several entries under one key give several rows.
            Map<String, Map<Integer, LocalScriptInfo>> scriptMap = info.getLocalScriptInfoMap();
            if (scriptMap != null && scriptMap.size() != 0) {
                for (Map.Entry<String, Map<Integer, LocalScriptInfo>> keyEntry :
                        scriptMap.entrySet()) {
                    Map<Integer, LocalScriptInfo> versionInfoMap = keyEntry.getValue();
                    // A null inner map is skipped instead of failing the whole rebuild.
                    if (versionInfoMap == null){
                        continue;
                    }
                    for (Map.Entry<Integer, LocalScriptInfo> entry :
                            versionInfoMap.entrySet()) {
                        LocalScriptInfo localSp = entry.getValue();
                        ExtensionPluginInfo plug = new ExtensionPluginInfo();
                        plug.isDownload = true;
                        plug.ctype = 1;
                        plug.appPkgName = info.getPackageName();
                        plug.extId = Integer.valueOf(localSp.getId());
                        plug.extTitle = localSp.getName();
                        plug.authLevel = localSp.getAuthLevel();
                        plug.verCode = localSp.getVerCode();
                        plug.authLevel = localSp.getAuthLevel();
                        plug.extAuthorName = localSp.getAuthor();
                        plug.lastUpdateTime = localSp.getLastUpdateTime();
                        File apk = new File(localSp.getFilePath());

                        long extSizeKb = roundFileSize(apk.length()) / 1000; //byte / KB
                        if (extSizeKb >= 1000) {
                            String size = String.format("%.1fMB", extSizeKb * 1.0f / 1000);
                            plug.extMaskFileSize = size;
                        } else if (extSizeKb > 0 && extSizeKb < 1000) {
                            String size = extSizeKb + "KB";
                            plug.extMaskFileSize = size;
                        }

                        plug.extLastUsedTime = extLastUsedTime;

                        extIdsBuilder.append(plug.extId + ",");

                        allPlugins.add(plug);

                    }
                }
            }
        }


        // Sorts by lastUpdateTime, newest first; times 5, 9 and 7 become 9, 7, 5. Equal times keep
        // the order they were added in, because Collections.sort is stable.
        Collections.sort(allPlugins, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByUpdateTime((ExtensionPluginInfo) lhs, (ExtensionPluginInfo) rhs);
            }

            private int compareByUpdateTime(ExtensionPluginInfo lhs, ExtensionPluginInfo rhs) {
                long l = lhs.lastUpdateTime;
                long r = rhs.lastUpdateTime;
                int result = 0;
                if (l < r) {
                    result = 1;
                } else if (l > r) {
                    result = -1;
                }
                return result;
            }

        });
    }

    /**
     * The adapter receives shownPlugins, this fragment's loader manager, and this fragment, which
     * implements OnExtensionDeletedListener.
     */
    private void initViews() {
        progressLayout = (ProgressRelativeLayout) rootView.findViewById(R.id.rl_progress);
        refreshView = (XRefreshView) rootView.findViewById(R.id.srl_download_history);
        listView = (ListView) rootView.findViewById(R.id.lv_download_history);
        backToTopButton = (ImageView) rootView.findViewById(R.id.iv_backToTop);
        pluginAdapter = new ExtensionAdapter((BaseActivity) getActivity(), shownPlugins, pageName, getLoaderManager(), this);
        listView.setAdapter(pluginAdapter);
    }

    private void initListeners() {
        refreshView.setPullLoadEnable(true);
        refreshView.setPullRefreshEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setCustomHeaderView(new SmileyHeaderView(getActivity()));
        // Pull to refresh goes back to the first slice, and load more appends the next one. Both
        // only slice the allPlugins already in memory; neither rebuilds it from the registry.
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            // pull to refresh
            @Override
            public void onRefresh(boolean b) {
                reloading = true;
                pageIndex = 0;
                loadPage();
            }

            // load more
            @Override
            public void onLoadMore(boolean b) {
                reloading = false;
                pageIndex++;
                loadPage();
            }
        });
        refreshView.setOnAbsListViewScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button shows once position 9 or beyond is on screen. First 3
                // with 6 visible gives 9 and keeps it hidden; first 4 with 6 visible gives 10 and
                // shows it.
                if (firstVisibleItem + visibleItemCount < 10) {
                    backToTopButton.setVisibility(View.INVISIBLE);
                } else {
                    backToTopButton.setVisibility(View.VISIBLE);
                }
            }
        });
        backToTopButton.setOnClickListener(this);
    }

    private void loadPage() {
        if (firstLoad) {
            firstLoad = false;
            progressLayout.showLoading();
        }
        if (reloading) {
            AdEventReporter.trackPage("click_refresh", pageName);
        }
        // Takes the next 10 entries after the ones shown (deleted ones are gone from both lists).
        // With 23 entries, page 0 covers 0 to 10 and page 2 covers 20 to 23.
        int from = reloading ? 0 : shownPlugins.size();
        // Clamps the end of the slice to the list size, so subList never reaches past it.
        int to = from + 10 > allPlugins.size() ? allPlugins.size() : from + 10;
        // When the slice reaches the last row, load more is switched off. Each later call sets it
        // again from the current sizes.
        boolean noMore = (to == allPlugins.size());
        refreshView.setPullLoadEnable(!noMore);
        // subList returns a view backed by allPlugins, not a separate list.
        showPlugins(allPlugins.subList(from, to));
    }

    /**
     * Rounds a byte count up for display. Below 1000 KB it goes to the next 100 KB, so any size
     * from 1 to 100,000 bytes returns 100,000. From 1000 KB up, it is ceiled to a tenth of a MB
     * and then rounded half up to a whole MB. So 2,345,000 bytes gives 24 tenths, then 2.4, then
     * 2, returning 2,000,000; 2,550,000 gives 26 tenths, then 2.6, then 3.
     */
    public long roundFileSize(long size) {
        double fileSize = size / 1000.0;  //byte / KB
        if (fileSize < 1000) {
            return (long) (Math.ceil(fileSize / 100) * 100 * 1000);
        } else {
            return Math.round(Math.ceil(fileSize / 100) / 10) * 1000 * 1000;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.extension_fragment_download_history_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        packageManager = getContext().getPackageManager();
        initViews();
        initListeners();
        // Registers for login changes, so onLoginChanged can reload the first page.
        AppUserConfig.getInstance().registerObserver(this);
    }

    /**
     * Runs each time the lazy page becomes visible. It rebuilds from the registry and shows the
     * empty view when nothing is installed. Otherwise it shows the first slice and asks the server
     * for status, which later updates the same plugin objects.
     */
    @Override
    public void onPageShow() {
        if (isAdded() && getActivity() != null) {
            loadLocalPlugins();
            if (allPlugins.size() == 0) {
                progressLayout.showEmpty(R.drawable.game_launcher_no_content, "",getResources().getString(R.string.progressActivityEmptyTitlePlaceholder));
            } else {
                reloading = true;
                pageIndex = 0;
                loadPage();
                if (extIdsBuilder.length() > 0) {
                    getLoaderManager().restartLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backToTopButton) {
            listView.smoothScrollToPosition(0);
        }

    }

    /**
     * Only allPlugins is changed here. List.remove drops the first element equal to the argument,
     * and the empty view appears once the last entry is gone.
     */
    @Override
    public void onExtensionDeleted(ExtensionPluginInfo extension) {
        allPlugins.remove(extension);
        if (allPlugins.size() == 0) {
            progressLayout.showEmpty(R.drawable.game_launcher_no_content, "",getResources().getString(R.string.progressActivityEmptyTitlePlaceholder));
        }
    }

    /**
     * Re-slices the first page from the current allPlugins, without rebuilding it or fetching
     * server info again.
     */
    @Override
    public void onLoginChanged(UserInfoBean user) {
        if (isAdded() && getActivity() != null) {
            reloading = true;
            pageIndex = 0;
            loadPage();
        }
    }
}
