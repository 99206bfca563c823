/*
 * Lists app ads supplied by an ad plugin running in the sandbox, and records which ad the user
 * clicked. Intent extras choose the plugin package, the task id, the row label and the ad source.
 * The ad source picks the Baidu or GDT section of the cached ad config for the title and tips.
 * loadAds registers a PluginAdService callback and then asks PluginAdHelper for ads; the JSON
 * result is parsed, appended to ads, shown by the grid adapter, and its count is reported. A row
 * click forwards the position to the plugin and maps the ad's package to this task in
 * CommonService, and onDestroy unregisters the callback and reports state 3.
 */
package com.melvabex.dualapp.mine.task.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.common.PluginAdService;
import com.melvabex.dualapp.ImageLoader;
import com.melvabex.dualapp.JsonParser;
import com.melvabex.dualapp.LogUtils;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.PluginAdHelper;
import com.melvabex.dualapp.mine.database.AdConfigCache;
import com.melvabex.dualapp.mine.task.bean.PluinAdConfigBean;
import com.melvabex.dualapp.mine.task.bean.RemoteGdtBean;
import com.melvabex.dualapp.widgets.DisScrollGridView;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;
import com.belradex.sandbox.SandboxAppManager;

import java.util.ArrayList;
import java.util.List;

@RoutePath(path = "PluginADTaskActivity")
public class PluginADTaskActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    private DisScrollGridView gridView;
    /**
     * Backing list for the grid. onCreate replaces it with a fresh list, and results are appended
     * to it but never cleared.
     */
    private List<RemoteGdtBean.DataBean.AppAdBean> ads = new ArrayList<>();
    private int score = 10;
    // 1 selects the Baidu config, anything else the GDT config
    private int adSource = 2;
    private int taskId;
    /**
     * Package of the ad plugin, used for the install check, the ad config lookup, the click
     * forward and every state report.
     */
    private String pkgName;
    private AdAdapter adapter;
    private ProgressRelativeLayout progressLayout;
    private TextView descriptionView;
    /**
     * Label shown on each grid row; the intent extra overrides this default.
     */
    private String rewardsDesc = "10积分";


    /**
     * Reads the page title from the cached config section chosen by adSource. A missing config or
     * section throws, which is caught and leaves the title as the layout sets it.
     */
    private void loadTitle() {
        try {
            String pageTitle = null;
            if (adSource == 1) {
                pageTitle = AdConfigCache.getAdConfig().getData().getBaidu().getPageTitle();
            } else {
                pageTitle = AdConfigCache.getAdConfig().getData().getGdt().getPageTitle();
            }
            ((TextView) findViewById(R.id.tv_title)).setText(pageTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the ad count, ad source and plugin package to CommonService as action 8.
     */
    private void reportAdCount(int adCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("adSource", adSource);
        bundle.putInt("adCount", adCount);
        bundle.putString("pkgName", pkgName);
        CommonService.startActionWithData(8, bundle);
    }

    private void loadTips() {
        try {
            String pageTips = null;
            if (adSource == 1) {
                pageTips = AdConfigCache.getAdConfig().getData().getBaidu().getPageTips();
            } else {
                pageTips = AdConfigCache.getAdConfig().getData().getGdt().getPageTips();
            }
            descriptionView.setText(pageTips);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAds() {
        progressLayout.showLoading();
        // The callback is set before ads are requested, so the plugin's result reaches this
        // screen.
        PluginAdService.setResultCallback(new PluginAdService.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    progressLayout.showContent();
                    RemoteGdtBean remoteGdtBean = JsonParser.fromJson(result, RemoteGdtBean.class);
                    // addAll appends, so a retry after earlier results adds to the list. A parse
                    // failure or missing data lands in the catch, which shows the error view only
                    // while the list is still empty.
                    ads.addAll(remoteGdtBean.getData().getAppAd());
                    adapter.notifyDataSetChanged();
                    reportAdCount(remoteGdtBean.getData().getAppAd().size());
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorView();
                }
            }
        });
        // Checks for the plugin under the app's current sandbox user id. If it is absent, no
        // request is made and the error view shows.
        boolean installed = SandboxAppManager.isInstalled(this, MyApp.getApp().getCurrentVUid(), pkgName);
        if (installed) {
            try {
                PluinAdConfigBean.DataBean.AdExtendBean adExtendBean = AdConfigCache.getAdExtend(pkgName);
                PluginAdHelper.requestAds(PluginADTaskActivity.this, adExtendBean.getPkgName(), adExtendBean
                        .getAid(), adExtendBean.getPid(), adExtendBean.getAdCount(), false);
            } catch (Exception e) {
                e.printStackTrace();
                // Reports state 6 for this package and shows the error view when reading the ad
                // config or requesting ads throws.
                PluginAdHelper.notifyAdState(getContext2(), pkgName, 6);
                showErrorView();
            }
        } else {
            LogUtils.log("<plugin_ad_errors %s>", "插件未安装");
            showErrorView();
        }
    }

    /**
     * Shows the error view with a retry that calls loadAds, but only while no ads are listed, so a
     * later failure leaves loaded ads on screen.
     */
    private void showErrorView() {
        if (ads.size() == 0) {
            progressLayout.showError(R.drawable.common_no_net_connect, getResources().getString(R.string
                            .progressActivityErrorButton),
                    getResources().getString(R.string.progressActivityErrorContentPlaceholder),
                    getResources().getString(R.string.progressActivityErrorButton),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadAds();
                        }
                    });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_ad_task_layout);

        // Each extra falls back to the field default when missing, except pkgName and rewardsDesc,
        // which become null, and taskId, which becomes 0.
        score = getIntent().getIntExtra("score", score);
        adSource = getIntent().getIntExtra("adSource", adSource);
        pkgName = getIntent().getStringExtra("pkgName");
        rewardsDesc = getIntent().getStringExtra("rewardsDesc");
        taskId = getIntent().getIntExtra("taskId", 0);

        loadTitle();
        backView = findViewById(R.id.iv_back);
        gridView = findViewById(R.id.gv_content);
        progressLayout = findViewById(R.id.progressLayId);
        descriptionView = findViewById(R.id.tv_ad_description);

        backView.setOnClickListener(this);
        ads = new ArrayList<>();
        // The adapter is attached before loadAds runs, so a result arriving in the callback can
        // notify it.
        adapter = new AdAdapter();
        gridView.setAdapter(adapter);
        loadAds();
        loadTips();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the callback stops later plugin results from touching this destroyed screen's
        // views.
        PluginAdService.setResultCallback(null);
        PluginAdHelper.notifyAdState(MyApp.getApp(), pkgName, 3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared flag in AdConfigCache is cleared before finishing, so it triggers only one
        // finish.
        if (AdConfigCache.shouldFinish()) {
            AdConfigCache.setShouldFinish(false);
            finish();
        }
    }

    private class AdAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public Object getItem(int position) {
            return getAd(position);
        }

        /**
         * Typed access to the ad at a position; getItem delegates to it.
         */
        public RemoteGdtBean.DataBean.AppAdBean getAd(int position) {
            return ads.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every row shows the same rewardsDesc label. A click reports the position to the plugin
         * and records the task in adTasksByPackage under the ad's package, replacing any earlier entry
         * for that package.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view = convertView;
            try {
                // Reused rows carry their ViewHolder in the tag, while new rows are inflated and
                // tagged once.
                if (view != null) {
                    viewHolder = (ViewHolder) view.getTag();
                } else {
                    view = View.inflate(PluginADTaskActivity.this, R.layout.mine_activity_ad_task_item_layout,
                            null);
                    viewHolder = new ViewHolder(view);
                    view.setTag(viewHolder);
                }
                final RemoteGdtBean.DataBean.AppAdBean ad = ads.get(position);
                viewHolder.scoreView.setText(rewardsDesc);
                ImageLoader.load(PluginADTaskActivity.this, ad.getIconUrl(), viewHolder.iconView);
                viewHolder.titleView.setText(ad.getTitle());
                viewHolder.downloadButton.setText("下载");
                // position and ad are captured per binding, so a recycled row's listener is
                // replaced with one for its current ad.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PluginAdHelper.clickAd(getContext2(), pkgName, position);
                        CommonService.adTasksByPackage.put(ad.getPkgName(), new CommonService.AdTaskInfo
                                (ad.getPkgName(), taskId, pkgName));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

    }

    /**
     * Caches the four child views of a row, so rebinding skips findViewById.
     */
    private class ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView downloadButton;
        public TextView scoreView;

        ViewHolder(View view) {
            scoreView = view.findViewById(R.id.tv_score);
            iconView = view.findViewById(R.id.iv_show);
            titleView = view.findViewById(R.id.tv_title);
            downloadButton = view.findViewById(R.id.btn_download);
        }
    }
}
