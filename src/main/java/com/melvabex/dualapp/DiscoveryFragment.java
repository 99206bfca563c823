/*
 * Shows a batch of recommended extensions in a RecyclerView, fetched by DiscoveryListLoader. A
 * page show asks for the usual batch, while the change text asks for another one through the
 * isChange flag. Every request goes through load, which shows the loading view and restarts the
 * one loader keyed by its callbacks' hashCode. A null answer shows the error view, whose button
 * calls onClick and loads again. Download answers from CommonService rebind the rows when the
 * download is refused.
 */
package com.melvabex.dualapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvabex.dualapp.base.LazyFragment;
import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.extension.bean.ExtensionFIndResponse;
import com.melvabex.dualapp.packagelauncher.bean.DownLoadInfoResponse;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/*主界面 - 扩展 - 发现：推荐的扩展，"换一批"换另一批*/
@RoutePath(path = "ExtensionFindFragment")
public class DiscoveryFragment extends LazyFragment implements View.OnClickListener, ResultCallback {

    private ProgressRelativeLayout progressLayout;
    private TextView changeText;
    private ExtensionAdapter2 recommendAdapter;
    /**
     * The list handed to the adapter; it is cleared and refilled in place, and then the adapter is
     * notified.
     */
    private List<ExtensionFIndResponse.DataBean.RecommendExtsBean> recommendList = new ArrayList<>();

    private LoaderManager.LoaderCallbacks<ExtensionFIndResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<ExtensionFIndResponse>() {
        @Override
        public Loader<ExtensionFIndResponse> onCreateLoader(int id, Bundle args) {
            // A null args counts as a normal load, though load always passes a Bundle.
            return new DiscoveryListLoader(getContext(), args != null && args.getBoolean("isChange"));
        }

        @Override
        public void onLoadFinished(Loader<ExtensionFIndResponse> loader, ExtensionFIndResponse response) {
            // Null means the request failed; the error button's click reaches onClick, which loads
            // again with isChange false.
            if (response == null) {
                progressLayout.showError(R.drawable.common_no_net_connect, "", getString(R.string.common_no_net),
                        getString(R.string.progressActivityErrorButton), DiscoveryFragment.this);
                return;
            }
            reportPageSuccess("");
            // Each answer replaces the old batch entirely, and an empty batch shows the empty view
            // instead of the list.
            recommendList.clear();
            recommendList.addAll(response.getData().getRecommendExts());
            recommendAdapter.notifyDataSetChanged();
            if (recommendList.isEmpty()) {
                progressLayout.showEmpty(R.drawable.game_launcher_no_content, "", getString(R.string.progressActivityEmptyTitlePlaceholder), changeText);
            } else {
                progressLayout.showContent();
            }
        }

        @Override
        public void onLoaderReset(Loader<ExtensionFIndResponse> loader) {
        }
    };

    private void load(boolean isChange) {
        progressLayout.showLoading();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isChange", isChange);
        // restartLoader drops any earlier request, so after two quick taps on 换一批 only the latest
        // batch is shown.
        getLoaderManager().restartLoader(loaderCallbacks.hashCode(), bundle, loaderCallbacks);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Download answers (action 3) come back through CommonService's listeners.
        CommonService.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonService.unregister(this);
    }

    @Override
    public void onResult(int code, Object result) {
        // Only download answers (code 3) that arrive while the fragment is attached matter; result
        // is a Bundle holding the DownLoadInfoResponse under "response".
        if (code != 3 || !isAdded()) {
            return;
        }
        DownLoadInfoResponse response = (DownLoadInfoResponse) ((Bundle) result).getSerializable("response");
        // A successful answer changes nothing here.
        if (response == null || response.getRc() != 0) {
            // Refused: the rows are bound again, so 下载中 turns back.
            progressLayout.post(new Runnable() {
                @Override
                public void run() {
                    recommendAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.extension_fragment_discovery_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressLayout = (ProgressRelativeLayout) view.findViewById(R.id.rl_progress);
        changeText = (TextView) view.findViewById(R.id.tv_change);
        RecyclerView findList = (RecyclerView) view.findViewById(R.id.lv_find);
        recommendAdapter = new ExtensionAdapter2(getActivity(), pageName, recommendList);
        findList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        findList.setAdapter(recommendAdapter);
        changeText.setOnClickListener(this);
    }

    /**
     * Each show asks again, so extensions downloaded meanwhile drop out.
     */
    @Override
    public void onPageShow() {
        load(false);
    }

    @Override
    public void onClick(View v) {
        if (v == changeText) {
            // Only a tap on the change text is tracked; a retry from the error view loads with
            // isChange false.
            AdEventReporter.trackPage("click_change", pageName);
        }
        load(v == changeText);
    }
}
