/*
 * Shows the user's extensions uploaded to the cloud as a paged list with pull-to-refresh and
 * load-more, with the used and owned container counts and a flow to buy more containers. Three
 * loader callbacks share one LoaderManager, each keyed by its own hashCode. pageCallbacks fetches
 * the page at pageUrl, containerCallbacks lists the offers, and buyCallbacks buys the chosen offer
 * and reloads on success. reload resets pageUrl to the first page and sets reloading so that
 * showPage replaces the list, while load-more keeps the server's next link. Answers to plugin
 * downloads arrive through CommonService, which the fragment joins in onCreate and leaves in
 * onDestroy.
 */
package com.melvabex.dualapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.base.LazyFragment;
import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.extension.bean.BaseResponseBean;
import com.melvabex.dualapp.extension.bean.ContainerInfoResponse;
import com.melvabex.dualapp.extension.bean.ExtensionPluginInfo;
import com.melvabex.dualapp.extension.bean.UploadHistoryResponse;
import com.melvabex.dualapp.mine.activity.LoginActivity;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.utils.ToastUtils;
import com.melvabex.library.widgets.pulltorefresh.XRefreshView;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;
import com.melvabex.library.widgets.pulltorefresh.smileyloadingview.SmileyHeaderView;

import java.util.ArrayList;
import java.util.List;

/*主界面 - 扩展 - 云盘小程序*/
@RoutePath(path = "ExtensionCloudFragment")
public class CloudExtensionFragment extends LazyFragment implements View.OnClickListener,
        ExtensionPluginAdapter.OnPluginActionListener, ResultCallback {

    private ProgressRelativeLayout progressLayout;
    private XRefreshView refreshView;
    private TextView containerText;
    private TextView buyContainerText;
    private ExtensionPluginAdapter pluginAdapter;
    private List<ExtensionPluginInfo> plugins = new ArrayList<>();
    /**
     * The page to load next: the first page's path, then the server's nextPageUrl.
     */
    private String pageUrl;
    /**
     * True while the request in flight replaces the list, false for load-more; showPage uses it to
     * end the right gesture and to clear plugins once per reload. It starts true, so the first
     * load counts as a reload.
     */
    private boolean reloading = true;

    /**
     * This object's hashCode is its loader id; restartLoader with it drops any earlier page
     * request, so only the latest answer reaches showPage.
     */
    private LoaderManager.LoaderCallbacks<UploadHistoryResponse> pageCallbacks = new LoaderManager.LoaderCallbacks<UploadHistoryResponse>() {
        @Override
        public Loader<UploadHistoryResponse> onCreateLoader(int id, Bundle args) {
            // pageUrl is read when the loader is built, so it must be set before loadPage; reload
            // sets it first.
            return new UploadHistoryLoader(getContext(), pageUrl);
        }

        @Override
        public void onLoadFinished(Loader<UploadHistoryResponse> loader, UploadHistoryResponse response) {
            showPage(response);
        }

        @Override
        public void onLoaderReset(Loader<UploadHistoryResponse> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<ContainerInfoResponse> containerCallbacks = new LoaderManager.LoaderCallbacks<ContainerInfoResponse>() {
        @Override
        public Loader<ContainerInfoResponse> onCreateLoader(int id, Bundle args) {
            return new ContainerPageLoader(getContext());
        }

        @Override
        public void onLoadFinished(Loader<ContainerInfoResponse> loader, ContainerInfoResponse response) {
            ((BaseActivity) getActivity()).hideLoading();
            // Null (no network), an rc other than 0 and missing data all end in a toast, with the
            // no-network text for null and the server message otherwise; loading is hidden first
            // in every case.
            if (response == null || response.getRc() != 0 || response.getData() == null) {
                ToastUtils.show(response == null ? getString(R.string.common_no_net) : response.getMsg());
            } else {
                showContainers(response.getData().getContainers());
            }
        }

        @Override
        public void onLoaderReset(Loader<ContainerInfoResponse> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<BaseResponseBean> buyCallbacks = new LoaderManager.LoaderCallbacks<BaseResponseBean>() {
        @Override
        public Loader<BaseResponseBean> onCreateLoader(int id, Bundle args) {
            // args comes from the dialog click and carries the picked container's id; restarting
            // the loader on each pick sends the new id.
            return new ContainerBuyLoader(getContext(), args.getInt("containerId"));
        }

        @Override
        public void onLoadFinished(Loader<BaseResponseBean> loader, BaseResponseBean data) {
            ((BaseActivity) getActivity()).hideLoading();
            if (data == null) {
                ToastUtils.show(getString(R.string.common_no_net));
            } else if (data.getRc() == 0) {
                reload();
            } else {
                ToastUtils.show(data.getMsg());
            }
        }

        @Override
        public void onLoaderReset(Loader<BaseResponseBean> loader) {
        }
    };

    private void showContainers(final List<ContainerInfoResponse.ContainerBean> containers) {
        String[] titles = new String[containers.size()];
        for (int i = 0; i < titles.length; i++) {
            // One dialog row per offer, formatted from its title and price; which is the row
            // index, so it points back into containers in the same order.
            titles[i] = getString(R.string.extension_container_offer, containers.get(i).getTitle(), containers.get(i).getPrice());
        }
        new AlertDialog.Builder(getActivity()).setTitle(R.string.extension_buy_container)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle args = new Bundle();
                        args.putInt("containerId", containers.get(which).getContainerId());
                        ((BaseActivity) getActivity()).showLoading();
                        getLoaderManager().restartLoader(buyCallbacks.hashCode(), args, buyCallbacks);
                    }
                }).show();
    }

    private void showPage(UploadHistoryResponse response) {
        // The gesture ends before any check, so it also ends on failure; stopLoadMore gets false
        // when there was no answer.
        if (reloading) {
            refreshView.stopRefresh();
        } else {
            refreshView.stopLoadMore(response != null);
        }
        // No answer or no data shows the error view, and its button goes to onClick, which asks
        // for login or reloads.
        if (response == null || response.getData() == null) {
            progressLayout.showError(R.drawable.common_no_net_connect, "", getString(R.string.common_no_net),
                    getString(R.string.progressActivityErrorButton), this);
            return;
        }
        if (response.getRc() != 0) {
            // rc 13: the cloud needs a logged-in user.
            progressLayout.showError(R.drawable.game_launcher_no_content, "", response.getMsg(),
                    getString(response.getRc() == 13 ? R.string.extension_login : R.string.progressActivityErrorButton), this);
            return;
        }
        // Only a successful first page resets the report, the flag and the list. A failed reload
        // keeps the old rows and leaves reloading true, so the next answer still clears them.
        if (reloading) {
            reportPageSuccess("");
            reloading = false;
            plugins.clear();
        }
        UploadHistoryResponse.ContainerInfoBean container = response.getData().getContainerInfo();
        if (container != null) {
            containerText.setText(getString(R.string.extension_container_used, container.getUsedContainer(), container.getHasContainer()));
        }
        // New rows go in through the adapter; plugins is the list the adapter was built with, and
        // the empty check below reads it.
        pluginAdapter.addPlugins(response.getData().getUploadInfo());
        // A missing or empty next link turns load-more off: a last page with no nextPageUrl leaves
        // the pull-up disabled.
        pageUrl = response.getData().getNextPageUrl();
        refreshView.setPullLoadEnable(!TextUtils.isEmpty(pageUrl));
        if (plugins.isEmpty()) {
            progressLayout.showEmpty(R.drawable.game_launcher_no_content, "", getString(R.string.progressActivityEmptyTitlePlaceholder),
                    containerText, buyContainerText);
        } else {
            progressLayout.showContent();
        }
    }

    private void loadPage() {
        getLoaderManager().restartLoader(pageCallbacks.hashCode(), null, pageCallbacks);
    }

    private void reload() {
        // The order matters: reloading and pageUrl must be set before loadPage, because
        // onCreateLoader reads pageUrl as it builds the loader.
        reloading = true;
        pageUrl = UploadHistoryLoader.FIRST_PAGE;
        loadPage();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The answer to 下载到本地 (action 3) comes back through CommonService's listeners.
        CommonService.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonService.unregister(this);
    }

    @Override
    public void onResult(int code, Object result) {
        // Taken or refused, the answer ends the loading that the adapter's download showed.
        if (code == 3 && isAdded()) {
            // Posting to progressLayout runs hideLoading on the UI thread.
            progressLayout.post(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).hideLoading();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.extension_fragment_cloud_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressLayout = (ProgressRelativeLayout) view.findViewById(R.id.rl_progress);
        refreshView = (XRefreshView) view.findViewById(R.id.srl_cloud);
        containerText = (TextView) view.findViewById(R.id.tv_container);
        buyContainerText = (TextView) view.findViewById(R.id.tv_buy_container);
        ListView listView = (ListView) view.findViewById(R.id.lv_cloud);
        // The adapter gets this fragment as its OnPluginActionListener, so onPluginDeleted hears
        // when a row is removed.
        pluginAdapter = new ExtensionPluginAdapter((BaseActivity) getActivity(), plugins, pageName, getLoaderManager(), this);
        listView.setAdapter(pluginAdapter);
        refreshView.setPullRefreshEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setCustomHeaderView(new SmileyHeaderView(getActivity()));
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                reload();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Load-more keeps pageUrl, the next link of the last page, and clears reloading so
                // showPage appends instead of replacing.
                reloading = false;
                loadPage();
            }
        });
        buyContainerText.setOnClickListener(this);
    }

    @Override
    public void onPageShow() {
        // Each show starts over from the first page behind the full-screen loading view.
        progressLayout.showLoading();
        reload();
    }

    @Override
    public void onClick(View v) {
        // Several views share this handler: the buy text opens the offer list, and any other view,
        // such as the error button passed to showError, sends a logged-out user to login and
        // otherwise reloads.
        if (v == buyContainerText) {
            ((BaseActivity) getActivity()).showLoading();
            getLoaderManager().restartLoader(containerCallbacks.hashCode(), null, containerCallbacks);
        } else if (!AppUserConfig.getInstance().isAppIsLogin()) {
            LoginActivity.start(getActivity());
        } else {
            progressLayout.showLoading();
            reload();
        }
    }

    @Override
    public void onPluginDeleted(ExtensionPluginInfo plugin) {
        // Runs after a plugin is removed; when it was the last one, the empty view replaces the
        // list.
        if (plugins.isEmpty()) {
            progressLayout.showEmpty(R.drawable.game_launcher_no_content, "", getString(R.string.progressActivityEmptyTitlePlaceholder),
                    containerText, buyContainerText);
        }
    }
}
