/*
 * Shows a picker of two app groups: device apps not yet in the sandbox, and recommended apps that
 * are not yet downloaded or installed. Once the window has posted its first runnable, two loaders
 * are restarted together. The local loader fills a static list that its grid adapter reads, and
 * the recommendation loader fills an instance list that a new adapter reads. The add button
 * installs the chosen local apps into the sandbox for the current virtual uid, queues downloads
 * for the chosen recommendations and then closes. A slide-up animation and a background fade run
 * once, on the first window focus.
 */
package com.melvabex.dualapp.packagelauncher;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.DownloadManager;
import com.download.task.DownloadListener2;
import com.download.task.DownloadTask;
import com.melvabex.dualapp.DownloadDao;
import com.melvabex.dualapp.AppPickerAdapter;
import com.melvabex.dualapp.ConfigStore;
import com.melvabex.dualapp.JsonParser;
import com.melvabex.dualapp.LogUtils;
import com.melvabex.dualapp.LocalPackageRegistry;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.AdEventReporter;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RecommendAppAdapter;
import com.melvabex.dualapp.RecommendLoader;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.base.ResultLoader;
import com.melvabex.dualapp.download.DownloadHelper;
import com.melvabex.dualapp.packagelauncher.bean.RecommendResponse;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.utils.PackageFilter;
import com.melvabex.dualapp.utils.StatusBarUtils;
import com.melvabex.dualapp.utils.ToastUtils;
import com.melvabex.dualapp.widgets.DisScrollGridView;
import com.melvabex.dualapp.widgets.GridViewWithHeaderAndFooter;
import com.belradex.sandbox.SandboxAppManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@RoutePath(path = "PackageAddActivity")
public class PackageAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list for RecommendAppAdapter, which reads each item's isSelected flag; it is
     * cleared, refilled and pruned in place, and installSelectedApps reads the same flags.
     */
    private List<RecommendResponse.RecommendAppInfo> recommendList = new ArrayList<>();
    private PackageManager packageManager;
    /**
     * Static, so every instance of this activity shares it; deliverPackages replaces its contents
     * in place because AppPickerAdapter keeps this same list reference.
     */
    private static List<PackageInfo> localPackages = new ArrayList<>();
    private Animator slideAnimator;
    private Animator fadeAnimator;
    private View rootView;
    private TextView addButton;
    private GridViewWithHeaderAndFooter localGridView;
    private DisScrollGridView recommendGridView;
    private TextView recommendDescription;
    private RelativeLayout rootLayout;
    private View backgroundView;
    private ImageView emptyImage;
    private TextView emptyText;
    private AppPickerAdapter localAdapter;
    private RecommendAppAdapter recommendAdapter;

    /**
     * Created with no looper argument while the activity's fields are set up, so it posts to the
     * looper of the thread that builds the activity.
     */
    private Handler handler = new Handler();

    /**
     * Queues one download per entry, using the package name as the task id and the whole entry
     * serialized as JSON in the extra field; the listener it registers under the same package name
     * only logs progress. An empty list queues nothing.
     */
    private void startRecommendDownloads(List<RecommendResponse.RecommendAppInfo> recommendList) {
        for (final RecommendResponse.RecommendAppInfo info : recommendList) {
            DownloadTask task = new DownloadTask();
            task.setId(info.getPkgName());
            task.setUrl(info.getDownloadUrl());
            task.setName(info.getAppName());
            task.setExtra(JsonParser.toJson(info));
            task.setType(2);
            DownloadManager.getInstance().download(task);
            DownloadHelper.addListener(info.getPkgName(), new DownloadListener2() {
                @Override
                public void update(DownloadTask task, long read, long count) {
                    super.update(task, read, count);
                    LogUtils.debug("<update %s>", read + "/" + count + "====" + task.getId());
                }
            });
        }
    }

    /**
     * Posted once from onCreate; it shows the loading dialog and restarts both loaders.
     */
    private Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            restartLoaders();
        }
    };

    // Keeps only packages that are not yet in the sandbox and have a launcher entry
    private static List<PackageInfo> filterLaunchablePackages(Context context, List<PackageInfo> packageInfos) {
        final PackageManager pm = context.getPackageManager();
        List<PackageInfo> launchablePackages = new ArrayList<>();
        // Package names already installed in the sandbox for the current virtual uid. For example,
        // input [A in sandbox, B not in sandbox with a launcher entry, C not in sandbox with no
        // launch intent] returns [B]. The input list is only read, never changed.
        Set<String> installedList = SandboxAppManager.getInstalledPackageNames(MyApp.getApp(), MyApp.getApp().getCurrentVUid());
        for (Iterator<PackageInfo> iterator = packageInfos.iterator(); iterator.hasNext(); ) {
            PackageInfo pkg = iterator.next();
            if (!installedList.contains(pkg.packageName)) {
                Intent intent = pm.getLaunchIntentForPackage(pkg.packageName);
                if (intent != null) {
                    launchablePackages.add(pkg);
                }
            }

        }
        return launchablePackages;
    }

    /**
     * Returns true if the package is in the sandbox for the current virtual uid or is installed on
     * the device. When the sandbox check is false, getPackageInfo throws NameNotFoundException for
     * an absent package; the catch leaves the result false.
     */
    private boolean isPackageInstalled(String packageName) {
        boolean isInstalled = false;
        try {
            if (SandboxAppManager.isInstalled(getContext2(), MyApp.getApp().getCurrentVUid(), packageName) || packageManager.getPackageInfo(packageName, 0) != null) {
                isInstalled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInstalled;
    }


    /**
     * Background loader for the local grid: it gathers names from the package blacklist, passes
     * them to PackageFilter.filter and then keeps only launchable packages missing from the
     * sandbox.
     */
    private static class LocalPackageLoader extends ResultLoader {

        public LocalPackageLoader(Context context) {
            super(context);
        }

        public List<PackageInfo> queryPackages() {
            List<PackageInfo> gamePackages;
            List<String> blackList = new ArrayList<>();
            List<String> filterPackages = new ArrayList<>();

            // If the config, its data or its blacklist is null, PackageFilter.filter gets an empty
            // list.
            if (ConfigStore.getConfig() != null && ConfigStore.getConfig().getData() != null) {
                blackList = ConfigStore.getConfig().getData().getPackageBlackList();
                if (blackList != null) {
                    filterPackages.addAll(blackList);
                }
            }

            gamePackages = PackageFilter.filter(getContext(), filterPackages);
            gamePackages = filterLaunchablePackages(getContext(), gamePackages);
            return gamePackages;
        }

        @Override
        public Object loadInBackground() {
            // Declared as Object by ResultLoader; the callbacks below receive it as
            // List<PackageInfo>.
            return queryPackages();
        }
    }

    /**
     * The object's hashCode serves as its loader id in restartLoaders, so each callbacks object
     * keeps its own loader.
     */
    private LoaderManager.LoaderCallbacks<List<PackageInfo>> localLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<PackageInfo>>() {

        @Override
        public Loader<List<PackageInfo>> onCreateLoader(int id, Bundle args) {
            return new LocalPackageLoader(getContext2());
        }

        @Override
        public void onLoadFinished(Loader<List<PackageInfo>> loader, List<PackageInfo> list) {
            deliverPackages(loader, list);
        }

        @Override
        public void onLoaderReset(Loader<List<PackageInfo>> loader) {

        }

        public void deliverPackages(Loader<List<PackageInfo>> loader, List<PackageInfo> list) {
            // This is the only place that dismisses the dialog shown in restartLoaders, so it
            // closes when the local load ends, whether or not recommendations have arrived.
            dismissLoadingDialog();
            localPackages.clear();
            localPackages.addAll(list);
            localAdapter.notifyDataSetChanged();
            updateEmptyState();
        }
    };

    private LoaderManager.LoaderCallbacks<RecommendResponse> recommendLoaderCallbacks = new LoaderManager.LoaderCallbacks<RecommendResponse>() {
        @Override
        public Loader<RecommendResponse> onCreateLoader(int id, Bundle args) {
            return new RecommendLoader(getContext2());
        }

        @Override
        public void onLoadFinished(Loader<RecommendResponse> loader, RecommendResponse data) {
            deliverRecommendations(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<RecommendResponse> loader) {

        }

        public void deliverRecommendations(Loader<RecommendResponse> loader, RecommendResponse data) {
            // The list is replaced only when the response holds at least one app. A null or empty
            // response keeps the previous entries, which are still pruned below.
            if (data != null && data.getData() != null && data.getData().getApps() != null && data.getData().getApps().size() > 0) {
                recommendList.clear();
                recommendList.addAll(data.getData().getApps());
                reportPageSuccess("");
            }
            // Drop recommendations that are already downloading or installed
            for (Iterator<RecommendResponse.RecommendAppInfo> iterator = recommendList.iterator(); iterator.hasNext(); ) {
                boolean isConsume = false;
                RecommendResponse.RecommendAppInfo info = iterator.next();
                DownloadTask task = DownloadDao.queryTask(getContext2(), info.getPkgName());
                isConsume |= task != null;
                isConsume |= isPackageInstalled(info.getPkgName());
                if (isConsume) {
                    iterator.remove();
                }
            }

            // A new adapter and a new click listener are set on every delivery, built on the same
            // recommendList reference.
            recommendAdapter = new RecommendAppAdapter(addButton.getContext(), recommendList);
            recommendGridView.setAdapter(recommendAdapter);

            recommendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The holder's appInfo is toggled directly, so the selection lives on the list
                    // item that installSelectedApps scans.
                    RecommendAppAdapter.RecommendAppHolder holder = (RecommendAppAdapter.RecommendAppHolder) view.getTag();
                    if (holder != null && holder.appInfo != null) {
                        holder.appInfo.isSelected = !holder.appInfo.isSelected;
                        recommendAdapter.notifyDataSetChanged();
                    }
                }
            });
            updateEmptyState();
        }
    };

    /**
     * restartLoader drops any loader that already has that id and starts a fresh load, so every
     * call reloads both lists.
     */
    private void restartLoaders() {
        showLoadingDialog();
        getSupportLoaderManager().restartLoader(localLoaderCallbacks.hashCode(), null, localLoaderCallbacks);
        getSupportLoaderManager().restartLoader(recommendLoaderCallbacks.hashCode(), null, recommendLoaderCallbacks);
    }

    /**
     * Called after each loader delivers. The recommendation heading depends only on recommendList,
     * and the empty image and text show only when both lists are empty. INVISIBLE keeps the views'
     * layout space.
     */
    private void updateEmptyState() {

        if (recommendList.size() == 0) {
            recommendDescription.setVisibility(View.INVISIBLE);
        } else {
            recommendDescription.setVisibility(View.VISIBLE);
        }
        if (recommendList.size() == 0 && localPackages.size() == 0) {
            emptyImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.INVISIBLE);
        }
    }

    private void installSelectedApps() {
        // Collects the recommendations whose isSelected flag is set and hands them to
        // startRecommendDownloads before any local install begins.
        List<RecommendResponse.RecommendAppInfo> selectedRecommendApps = new ArrayList<>();
        for (RecommendResponse.RecommendAppInfo recommendAppInfo : recommendList) {
            if (recommendAppInfo.isSelected) {
                selectedRecommendApps.add(recommendAppInfo);
            }
        }
        startRecommendDownloads(selectedRecommendApps);
        for (PackageInfo pkg : localAdapter.getSelectedPackages()) {
            AdEventReporter.trackPageParam("funnel_install_package_begin", pageName, pkg.packageName);
            // Success is judged by asking the sandbox right after installApp returns. Only a
            // successful install is saved to LocalPackageRegistry, with the current time, and
            // reported as a success event.
            SandboxAppManager.installApp(this, MyApp.getApp().getCurrentVUid(), pkg.packageName);
            if (SandboxAppManager.isInstalled(this, MyApp.getApp().getCurrentVUid(), pkg.packageName)) {
                AdEventReporter.trackPageParam("funnel_install_package_success", pageName, pkg.packageName);
                LocalPackageRegistry.savePackage(new LocalPackageInfo(pkg.packageName, System.currentTimeMillis()));
                ToastUtils.show(getPackageManager().getApplicationLabel(pkg.applicationInfo) + "安装完成");
            } else {
                ToastUtils.show(getPackageManager().getApplicationLabel(pkg.applicationInfo) + "安装失败");
            }

        }

        // The no-selection toast and the jump event depend on both selections, but the add-success
        // event counts only local packages. Three recommendations and no local apps send the jump
        // event but not funnel_add_package_success.
        if (selectedRecommendApps.size() == 0 && localAdapter.getSelectedPackages().size() == 0) {
            ToastUtils.show("您没有选择任何应用！");
        } else {
            AdEventReporter.trackPageParam("jump_add_package", pageName, "");
        }
        if (localAdapter.getSelectedPackages().size() > 0) {
            AdEventReporter.trackPageParam("funnel_add_package_success", pageName, "");
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.activity_out_anim_form_top_to_bottom);
    }

    @Override
    public void onClick(View v) {
        // Only the add button is routed here; it installs, then closes the screen.
        switch (v.getId()) {
            case R.id.tv_pop_add_app:
                installSelectedApps();
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageManager = getPackageManager();
        setContentView(R.layout.game_launcher_pop_add_app_layout);
        StatusBarUtils.setColor(this, R.color.c_bebaff);
        // This local variable shadows the field. The field is set from the same view id further
        // down, and the focus calls apply to that same view.
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.layId_root);
        rootLayout.setFocusable(true);
        rootLayout.setFocusableInTouchMode(true);
        rootLayout.requestFocus();
        rootView = findViewById(R.id.root_view);
        addButton = (TextView) findViewById(R.id.tv_pop_add_app);
        localGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.dgv_local_game);

        // The recommendation grid and its heading live in a footer, so they scroll below the local
        // apps inside one grid.
        View footer = LayoutInflater.from(this).inflate(R.layout.package_add_footer, null);
        recommendGridView = (DisScrollGridView) footer.findViewById(R.id.dgv_recommend_game);
        recommendDescription = (TextView) footer.findViewById(R.id.tv_recommend_description);

        backgroundView = findViewById(R.id.v_background);
        // Starts fully transparent; fadeAnimator in onWindowFocusChanged brings it to opaque.
        backgroundView.setAlpha(0.f);

        this.rootLayout = (RelativeLayout) findViewById(R.id.layId_root);

        localGridView.addFooterView(footer);

        emptyImage = (ImageView) findViewById(R.id.iv_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);

        addButton.setOnClickListener(this);

        localAdapter = new AppPickerAdapter(addButton.getContext(), localPackages);
        localGridView.setAdapter(localAdapter);
        // Kept hidden until the slide animation ends, when its layout animation is started.
        localGridView.setVisibility(View.INVISIBLE);
        localGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                localAdapter.toggleSelection(position);
            }
        });

        // Any touch on rootView closes the screen. Returning false does not consume the event.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onBackPressed();
                return false;
            }
        });

        // The loaders start only after the decor view runs its posted runnable, and then after one
        // more message-queue turn through the handler. They never start inside onCreate itself.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(reloadTask);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The null check makes the animations run on the first focus only; a later focus gain
        // finds slideAnimator set and skips them.
        if (hasFocus && slideAnimator == null) {
            // Moves the content from an offset equal to its own height at that moment back to
            // zero, after a 500 ms delay over 1000 ms, with an overshoot at the end.
            slideAnimator = ObjectAnimator.ofFloat(rootLayout, "translationY", rootLayout.getHeight(), 0);
            slideAnimator.setInterpolator(new OvershootInterpolator());

            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    rootLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    localGridView.setVisibility(View.VISIBLE);
                    localGridView.startLayoutAnimation();

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            slideAnimator.setStartDelay(500);
            slideAnimator.setDuration(1000);
            slideAnimator.start();

            // Runs at the same time as the slide but with no start delay, fading the background
            // from 0 to 1 over 1000 ms.
            fadeAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", 0.f, 1.f);
            fadeAnimator.setDuration(1000);
            fadeAnimator.start();
        }
    }
}
