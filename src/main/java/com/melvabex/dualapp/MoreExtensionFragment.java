/*
 * Shows the extensions for one hosted package that are not yet present locally, with a footer list
 * of recommendations that a change control reloads. Loading starts from onPageShow while no
 * recommendations are held. loadData rebuilds the excluded and installed id sets, then restarts a
 * loader. The loader's JSON result is parsed and passed to bindExtensions and bindRecommendations,
 * which fill appList and recommendList and then call refreshAdapters. On its first call
 * refreshAdapters builds the adapters and registers a global download listener, which removes
 * finished entries from appList. Results tagged 3 from CommonService are posted to the UI thread
 * and only refresh the list.
 */
package com.melvabex.dualapp;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.DownloadManager;
import com.download.task.DownloadListener2;
import com.download.task.DownloadTask;
import com.google.gson.Gson;
import com.melvabex.dualapp.base.LazyFragment;
import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.extension.bean.ExtensionFIndResponse;
import com.melvabex.dualapp.packagelauncher.bean.DownLoadInfoResponse;
import com.melvabex.dualapp.packagelauncher.bean.ExtensionMoreResponseInfo;
import com.melvabex.dualapp.packagelauncher.bean.ExtentAppInfo;
import com.melvabex.dualapp.packagelauncher.bean.ExtsBean;
import com.melvabex.dualapp.packagelauncher.bean.ScriptInfo;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;
import com.melvabex.dualapp.sandbox.beans.LocalScriptInfo;
import com.melvabex.dualapp.utils.ToastUtils;
import com.melvabex.dualapp.widgets.loadrecyclerview.HeaderFooterAdapter;
import com.melvabex.dualapp.widgets.loadrecyclerview.LoadRecyclerView;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RoutePath(path = "PackageLauncherMoreExtensionFragment")
public class MoreExtensionFragment extends LazyFragment implements View.OnClickListener, ResultCallback {
    private View rootView;
    private ProgressRelativeLayout progressLayout;
    private TextView notifyText;
    private LoadRecyclerView contentList;
    private ExtentAppAdapter pluginAdapter;
    private ExtensionAdapter2 recommendAdapter;
    /**
     * Extensions shown in the main list. bindExtensions rebuilds it and the download listener
     * shrinks it when a download completes. pluginAdapter holds this same list, so every change
     * needs notifyDataSetChanged to appear.
     */
    private List<ExtentAppInfo> appList = new ArrayList<>();
    /**
     * Ids that bindExtensions skips. loadData copies them from excludedIds right after
     * collectExcludedIds refills that list.
     */
    private Set<Integer> installedIds = new HashSet<>();
    private HeaderFooterAdapter wrapperAdapter;

    private TextView changeText;
    private RecyclerView findList;
    private View footerView, emptyView;
    /**
     * Recommendations shown in the footer list. recommendAdapter holds this same instance, so it
     * is only ever cleared and refilled, never reassigned.
     */
    private List<ExtensionFIndResponse.DataBean.RecommendExtsBean> recommendList = new ArrayList<>();
    private RelativeLayout findNotifyLayout, emptyLayout;
    private View changeLayout;
    private ObjectAnimator refreshAnimator;
    private ImageView changeIcon;
    private String packageName;
    private int appVerCode;
    private LocalPackageInfo packageInfo;
    /**
     * The list passed to the constructor, which collectExcludedIds clears and refills in place, so
     * the caller sees the change. It must be a mutable list.
     */
    private List<Integer> excludedIds;
    /**
     * Kept so that onDestroy can remove it from DownloadManager. It stays null until
     * refreshAdapters first runs.
     */
    private DownloadListener2 downloadListener;

    /**
     * Stores the arguments as given. collectExcludedIds later replaces packageInfo with the
     * registry's current entry for the same package name.
     */
    public MoreExtensionFragment(LocalPackageInfo localPackageInfo, String packageName, int appVerCode, List<Integer> excludedIds) {
        this.packageName = packageName;
        this.appVerCode = appVerCode;
        this.packageInfo = localPackageInfo;
        this.excludedIds = excludedIds;
    }

    @Override
    public void onResult(final int tag, final Object data) {
        if (!isAdded()) {
            return;
        }
       switch (tag){
           case 3:
               // Posting to rootView runs handleResponse on the UI thread, whatever thread
               // delivered the result.
               rootView.post(new Runnable() {
                   @Override
                   public void run() {
                       // Data that is not a Bundle is dropped without effect.
                       if (data instanceof Bundle) {
                           Bundle bundle = (Bundle) data;

                           handleResponse(bundle);
                       }
                   }
               });
               break;
       }

    }


    /**
     * 处理下载链接返回
     */
    private void handleResponse(Bundle bundle) {
        // The Bundle carries the response under "response" and the extension id as a string under
        // "extId". With a nonzero rc the list is refreshed only when extId matches an entry in
        // appList. A null response or rc 0 always refreshes.
        DownLoadInfoResponse response = (DownLoadInfoResponse) bundle.getSerializable("response");
        if (response != null && response.getRc() != 0) {
            String extId = bundle.getString("extId");
            ExtentAppInfo extentAppInfo = findAppByExtId(extId);
            if (extentAppInfo != null) {
                pluginAdapter.notifyDataSetChanged();
            }
        } else {
            pluginAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Its hashCode is the loader id for every restartLoader call, so each restart replaces the
     * same loader.
     */
    private LoaderManager.LoaderCallbacks<String> loaderCallbacks =
            new LoaderManager.LoaderCallbacks() {
                @Override
                public void onLoaderReset(Loader loader) {
                }

                @Override
                public Loader<String> onCreateLoader(int id, Bundle args) {
                    // The args Bundle, including isChange from onClick, is not passed on.
                    // MoreExtsLoader gets only the package name and version code.
                    return new MoreExtsLoader(getActivity(), packageName, appVerCode);
                }

                @Override
                public void onLoadFinished(Loader loader, Object data) {
                    handleLoadResult(loader, (String) data);
                }

                private void handleLoadResult(Loader loader, String result) {
                    // Content is shown first so that the error and empty states below can replace
                    // it. If parsing throws, the page shows "no content". Without recommendations
                    // bound, the change icon's turning is ended here.
                    progressLayout.showContent();
                    try {
                        Gson gson = new Gson();
                        // Gson returns null for a null result string, and that case takes the
                        // failure branch below.
                        ExtensionMoreResponseInfo responseInfo = gson.fromJson(result, ExtensionMoreResponseInfo.class);
                        // rc 0 counts as success. Any other rc, or a null response, shows the
                        // offline error when there is no network and the empty page otherwise.
                        if (responseInfo != null && responseInfo.getRc() == 0) {
                            reportPageSuccess("");
                            ExtensionMoreResponseInfo.DataBean data = responseInfo.getData();
                            // A null data field throws inside bindExtensions and lands in the
                            // catch, which shows the empty page.
                            bindExtensions(data);
                        } else {
                            boolean connect = NetworkUtils.isNetworkAvailable(getContext());
                            if (!connect) {
                                showNetworkError();
                            } else {
                                showNoContent();
                            }
                            refreshAnimator.end();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showNoContent();
                        refreshAnimator.end();
                    }
                }
            };


    /**
     * 筛选本地未安装的扩展并刷新列表
     */
    private void bindExtensions(ExtensionMoreResponseInfo.DataBean data) {
        // When the server sends no extensions, appList keeps its previous entries and
        // refreshAdapters is not called here. Recommendations are still bound.
        if (data.getExts() != null && data.getExts().size() > 0) {
            appList.clear();
            for (ExtsBean extsBean : data.getExts()) {
                // Skips built-in and locally installed ids that collectExcludedIds gathered.
                if (installedIds.contains(extsBean.getExtId())){
                    continue;
                }
                // Only entries with a nonzero status are listed, and status 0 entries are dropped.
                if (extsBean.getStatus() != 0) {
                    // ExtCType 2 and 3 are plugin entries. An entry is skipped when the registry
                    // has a plugin with that package name whose file still exists on disk.
                    if (extsBean.getExtCType() == 2 || extsBean.getExtCType() == 3) {
                        LocalPluginInfo localPluginInfo = LocalPackageRegistry.getPluginInfo(packageName, extsBean.getPkgName());
                        if(localPluginInfo!=null){
                            if(new File(localPluginInfo.getPluginFilePath()).exists()){
                                continue;
                            }
                        }
                    } else if (extsBean.getExtCType() == 1) {
                        // ExtCType 1 is a script, looked up by its id as a string plus its version
                        // code. A registry entry whose file is missing does not cause a skip.
                        LocalScriptInfo localScriptInfo = LocalPackageRegistry.getScriptInfo(packageName, extsBean.getExtId() + "", extsBean.getVerCode());
                        if(localScriptInfo!=null){
                            if(new File(localScriptInfo.getFilePath()).exists()){
                                continue;
                            }
                        }
                    }
                    // For any other ExtCType an appInfo is built here but never added to appList.
                    ExtentAppInfo appInfo = new ExtentAppInfo();
                    appInfo.isDownload = false;
                    appInfo.name = extsBean.getTitle();
                    appInfo.author = extsBean.getAuthor();
                    appInfo.description = extsBean.getDesc();
                    appInfo.verCode = extsBean.getVerCode();
                    appInfo.extId = extsBean.getExtId();
                    appInfo.price = extsBean.getPrice();
                    appInfo.status = extsBean.getStatus();
                    appInfo.pkgName = extsBean.getPkgName();
                    appInfo.appPkgName = packageName;
                    appInfo.author_url = extsBean.getAuthorIcon();
                    appInfo.hasBought = extsBean.isHasBought();
                    appInfo.authLevel = extsBean.getAuthLevel();
                    // For example, extId 42 with ExtCType 3 and status 1, not in installedIds and
                    // with no plugin file, becomes a TYPE_MOD entry carrying its pictures.
                    if (extsBean.getExtCType() == 2 || extsBean.getExtCType() == 3) {
                        appInfo.type = ExtentAppInfo.TYPE_MOD;
                        appInfo.imgs = extsBean.getPics();
                        appList.add(appInfo);
                    } else if (extsBean.getExtCType() == 1) {
                        appInfo.type = ExtentAppInfo.TYPE_SCRIPT;
                        // Script entries clear pkgName and carry a single ScriptInfo, which the
                        // download listener later fills at index 0.
                        appInfo.pkgName = "";
                        ScriptInfo info = new ScriptInfo(extsBean.getTitle(), extsBean.getAuthor(), extsBean.getDesc(), extsBean.getStatus(), extsBean.getExtId(), extsBean.getExtCType(), extsBean.getVerCode(),
                                true, packageName, extsBean.getAuthLevel());
                        appInfo.scriptList = new ArrayList<>();
                        appInfo.scriptList.add(info);
                        appList.add(appInfo);
                    }
                }
            }
            refreshAdapters();

        }
        bindRecommendations(data.getRecommendExts());
    }

    private void bindRecommendations(List<ExtensionFIndResponse.DataBean.RecommendExtsBean> reccondAppList) {

        // The rotation is ended 1000 ms later if it is still running, whether or not
        // recommendations arrived.
        progressLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshAnimator.isStarted()) {
                    refreshAnimator.end();
                }
            }
        }, 1000);

        // A null or empty list shows emptyLayout and keeps the old recommendations, skipping
        // refreshAdapters.
        if (reccondAppList == null || reccondAppList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Refilled in place because recommendAdapter holds this same list.
        recommendList.clear();
        recommendList.addAll(reccondAppList);
        refreshAdapters();
    }

    private ExtentAppInfo findAppByExtId(String extId) {
        // Compares the int extId as a decimal string, so extId 42 matches "42". Returns the first
        // match, or null when nothing matches.
        for (ExtentAppInfo appInfo : appList) {
            if (("" + appInfo.extId).equals(extId)) {
                return appInfo;
            }
        }
        return null;
    }

    private void initViews() {
        // emptyView and footerView are inflated without a parent. refreshAdapters adds both to the
        // main list as footers, footerView first.
        emptyView = View.inflate(getContext(), R.layout.extension_find_empty_layout, null);
        emptyLayout = (RelativeLayout) emptyView.findViewById(R.id.rl_empty);
        progressLayout = (ProgressRelativeLayout) rootView.findViewById(R.id.rl_progress);
        notifyText = (TextView) rootView.findViewById(R.id.tv_notify);
        contentList = (LoadRecyclerView) rootView.findViewById(R.id.lv_content);

        contentList.setNestedScrollingEnabled(true);
        contentList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        contentList.setHasFixedSize(true);
        footerView = View.inflate(getContext(), R.layout.game_launcher_more_extension_footer_layout, null);
        changeText = (TextView) footerView.findViewById(R.id.tv_change);
        changeLayout = footerView.findViewById(R.id.layId_change);
        changeIcon = (ImageView) footerView.findViewById(R.id.iv_change);
        findList = (RecyclerView) footerView.findViewById(R.id.lv_find);
        findNotifyLayout = (RelativeLayout) footerView.findViewById(R.id.rl_find_notify);
        changeText.setOnClickListener(this);
        changeLayout.setOnClickListener(this);

        // A full turn takes 1000 ms and repeats INFINITE times. The animation stops through
        // bindRecommendations, or at once when the load fails.
        refreshAnimator = ObjectAnimator.ofFloat(changeIcon, "rotation", 0f, 360f);
        refreshAnimator.setDuration(1000);
        refreshAnimator.setInterpolator(new LinearInterpolator());
        refreshAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // The adapters are built here before any data arrives, so both lists and the download
        // listener exist from the start.
        refreshAdapters();
        // The loading view stays until handleLoadResult calls showContent or an error view
        // replaces it.
        progressLayout.showLoading();
    }

    private void collectExcludedIds() {
        excludedIds.clear();
        // Ids 1, 2 and 3 are the built-in plugins that PluginListLoader adds, so they are never
        // offered here.
        excludedIds.add(1);
        excludedIds.add(2);
        excludedIds.add(3);
        // Script and plugin ids are stored as strings. Integer.valueOf throws
        // NumberFormatException on a non-numeric id.
        List<LocalScriptInfo> scriptList = LocalPackageRegistry.getAllScriptInfos(packageInfo.getPackageName());
        for (LocalScriptInfo info : scriptList) {
            int scriptId = Integer.valueOf(info.getId());
            excludedIds.add(scriptId);
        }
        // packageInfo is replaced by the registry's current entry before its plugin map is read,
        // so plugins added since construction are counted.
        packageInfo = LocalPackageRegistry.getAllPackages().get(packageInfo.getPackageName());
        Map<String, LocalPluginInfo> map = packageInfo.getLocalPluginInfoMap();
        if (map != null && map.size() > 0) {
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                LocalPluginInfo pluginInfo = map.get(key);
                int pluginId = Integer.valueOf(pluginInfo.getPluginId());
                excludedIds.add(pluginId);
            }
        }
    }

    private void loadData() {
        boolean connect = NetworkUtils.isNetworkAvailable(getContext());
        // When offline only the error view is shown, and neither id set is touched.
        if (!connect) {
            showNetworkError();
        } else {
            collectExcludedIds();
            // installedIds is rebuilt from the refreshed excludedIds before the loader runs, so
            // bindExtensions filters against the current installs.
            installedIds.clear();
            for(Integer id:excludedIds){
                installedIds.add(id);
            }
            // restartLoader discards any earlier loader with this id, so each call fetches again
            // instead of reusing a finished result.
            getLoaderManager().restartLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
        }

    }

    /**
     * 网络加载失败
     */
    private void showNetworkError() {
        // The error view's button runs retryListener.
        progressLayout.showError(R.drawable.common_no_net_connect,
                "", getResources().getString(R.string.common_no_net), getResources().getString(R.string.progressActivityErrorButton),
                retryListener);
    }

    /**
     * 请求网络错误
     */
    private void showNoContent() {
        progressLayout.showEmpty(R.drawable.game_launcher_no_content, null,
                getResources().getString(R.string.progressActivityEmptyTitlePlaceholder)
        );
    }

    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When offline, a toast is shown and the error view stays. Otherwise the page reloads
            // without calling collectExcludedIds, so installedIds keeps the ids from the last
            // loadData.
            boolean connect = NetworkUtils.isNetworkAvailable(getContext());
            if (!connect) {
                ToastUtils.show("当前无网络");
                return;
            }
            progressLayout.showLoading();

            getLoaderManager().restartLoader(
                    loaderCallbacks.hashCode(), null, loaderCallbacks);
        }
    };

    private void refreshAdapters() {
        // The first call builds pluginAdapter over appList, wraps it with the two footers, and
        // registers the download listener. Later calls only update visibility and notify.
        if (pluginAdapter == null) {
            pluginAdapter = new ExtentAppAdapter(getActivity(), pageName, appList);
            wrapperAdapter = new HeaderFooterAdapter(pluginAdapter);
            wrapperAdapter.addFooterView(footerView);
            wrapperAdapter.addFooterView(emptyView);
            contentList.setAdapter(wrapperAdapter);
            registerDownloadListener();
        }
        // notifyText is visible only while no extension is listed.
        if (appList.size() == 0) {
            notifyText.setVisibility(View.VISIBLE);
        } else {
            notifyText.setVisibility(View.GONE);
        }
        pluginAdapter.notifyDataSetChanged();
        if (recommendAdapter == null) {
            // Runs once, when recommendAdapter is first created over recommendList.
            emptyLayout.setVisibility(View.GONE);
            recommendAdapter = new ExtensionAdapter2(getActivity(), pageName, recommendList);
            findList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            findList.setHasFixedSize(true);
            findList.setNestedScrollingEnabled(false);
            findList.setAdapter(recommendAdapter);
        }
        if (recommendList.size() == 0) {
            // INVISIBLE, unlike GONE, keeps the notify layout's space in the footer.
            findNotifyLayout.setVisibility(View.INVISIBLE);
        } else {
            findNotifyLayout.setVisibility(View.VISIBLE);
        }
        recommendAdapter.notifyDataSetChanged();
        // emptyLayout is visible only when both lists are empty. bindRecommendations can also make
        // it visible directly.
        if (recommendList.size() == 0 && appList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void registerDownloadListener() {
        com.melvabex.dualapp.download.DownloadHelper.addGlobalListener(downloadListener = new DownloadListener2() {

            @Override
            public void onComplete(DownloadTask task, String path) {
                super.onComplete(task, path);
                // Only downloads whose task id matches an entry in appList are handled. Other
                // downloads pass through unchanged.
                ExtentAppInfo downLoadPlugin = findAppByExtId(task.getId());
                if (downLoadPlugin != null) {
                    if (downLoadPlugin.type == ExtentAppInfo.TYPE_SCRIPT) {
                        downLoadPlugin.isDownload = true;
                        // Script entries hold exactly one ScriptInfo, created in bindExtensions.
                        ScriptInfo scriptInfo = downLoadPlugin.scriptList.get(0);
                        scriptInfo.isDownload = true;
                        scriptInfo.isSelected = true;
                        scriptInfo.filePath = path;

                    } else if (downLoadPlugin.type == ExtentAppInfo.TYPE_MOD) {
                        downLoadPlugin.isDownload = true;
                        downLoadPlugin.isSelected = false;
                        downLoadPlugin.hasUpdate = false;
                        downLoadPlugin.filePath = path;

                    }
                    // The finished entry leaves appList, so the page keeps listing only what has
                    // not been downloaded.
                    appList.remove( downLoadPlugin);
                    ToastUtils.show("下载完成，请在本地小程序查看");
                    pluginAdapter.notifyDataSetChanged();
                    AdEventReporter.trackPageParam("funnel_download_extension_app_success",pageName,""+task.getId());
                }
            }

            @Override
            public void onFail(DownloadTask task, int errorCode, String msg) {
                super.onFail(task, errorCode, msg);

            }

            @Override
            public void onStart(DownloadTask task) {
                super.onStart(task);
                // The begin event is sent only for tasks that match an entry on this page.
                ExtentAppInfo downLoadPlugin = findAppByExtId(task.getId());
                if (downLoadPlugin != null) {
                    AdEventReporter.trackPageParam("funnel_download_extension_app_begin",pageName,""+task.getId());
                }
            }
        });
    }

    @Override
    public void onPageShow() {
        if (recommendList.size() == 0) {
            loadData();
        }
    }

    @Override
    public void onClick(View view) {
        // Both the change text and its layout fetch again, with isChange set in the loader args.
        if (view == changeText || view == changeLayout) {
            boolean connect = NetworkUtils.isNetworkAvailable(getContext());
            if (!connect) {
                showNetworkError();
            } else {
                AdEventReporter.trackPage("click_change",pageName);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isChange", true);
                getLoaderManager().restartLoader(loaderCallbacks.hashCode(), bundle, loaderCallbacks);
                // Started only when it is not already running. bindRecommendations or a failed
                // load ends it.
                if(!refreshAnimator.isStarted()){
                    refreshAnimator.start();
                }
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Download results (action 3) come back through CommonService's listeners.
        CommonService.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // downloadListener is null here if refreshAdapters never ran.
        CommonService.unregister(this);
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.game_launcher_fragment_more_extension_layout, container, false);
        // initViews reads from rootView, so the layout must be inflated first.
        initViews();

        return rootView;
    }
}
