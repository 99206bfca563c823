/*
 * Runs the app's background jobs one at a time on a private handler thread, and passes their
 * results to registered callbacks. Callers use the static start methods, which put an integer
 * action code and an optional Bundle into an explicit intent. onStartCommand turns that intent
 * into a Message for ActionHandler, whose switch creates the matching task. A package receiver
 * registered in onCreate watches installs; for a package recorded in adTasksByPackage, it sends
 * code 10 back through the service and logs an install event. The static fields are process-wide
 * state shared with other classes, and dispatchEvent delivers results to weakly held callbacks
 * under the class lock.
 */
package com.melvabex.dualapp.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvabex.dualapp.FetchConfigTask;
import com.melvabex.dualapp.ReportAdInstallTask;
import com.melvabex.dualapp.FetchPluginAdConfigTask;
import com.melvabex.dualapp.FetchRecommendedExtensionsTask;
import com.melvabex.dualapp.ShowRewardsTask;
import com.melvabex.dualapp.FetchAdConfigTask;
import com.melvabex.dualapp.ExtensionDownloadTask;
import com.melvabex.dualapp.DownloadRewardPicsTask;
import com.melvabex.dualapp.CheckVersionTask;
import com.melvabex.dualapp.RefreshUserInfoTask;
import com.melvabex.dualapp.ReportAdCountTask;
import com.melvabex.dualapp.CheckRewardsTask;
import com.melvabex.dualapp.AdEventReporter;
import com.melvabex.dualapp.FilteredActionListener;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.ResultCallback;
import com.melvabex.dualapp.extension.bean.ExtensionFIndResponse;
import com.melvabex.dualapp.mine.beans.CheckVersionBean;
import com.melvabex.dualapp.mine.database.AdConfigCache;
import com.melvabex.dualapp.mine.task.bean.CheckRewardsBean;
import com.melvabex.dualapp.mine.task.bean.PluinAdConfigBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理耗时操作的service啦
 */

public class CommonService extends Service {

    /**
     * Filled by PluginAdService with AdTaskInfo records keyed by ad package name. The package
     * receiver looks up the installed package's name here, so only a matching key triggers the
     * install report. It is a plain HashMap, but both the writer and the reader are called by the
     * platform on the main thread.
     */
    public static Map<String, AdTaskInfo> adTasksByPackage = new HashMap<>();
    public static HashMap<String, String> stringCache = new LinkedHashMap<>();
    public static Boolean initialized = false;
    public static ExtensionFIndResponse extensionInfo = null;
    public static CheckVersionBean checkVersionInfo;
    public static CheckRewardsBean rewardsInfo;

    /**
     * Created in onCreate and bound to that call's HandlerThread looper. onStartCommand can rely
     * on it being set because the platform always calls onCreate before the first onStartCommand.
     */
    private ActionHandler handler;

    /**********************************************调用入口 开始*****************************************************/

    public static void startAction2() {
        // Same path as startAction(2) with no Bundle, so msg.obj arrives as null. The other
        // numbered shortcuts do the same for their fixed codes, and the WithData ones match
        // startActionWithData with that code.
        Intent intent = new Intent(MyApp.getApp(), CommonService.class);
        intent.putExtra("perform_action_code", 2);
        MyApp.getApp().startService(intent);
    }

    /**
     * Uses the application context, so it can be called from anywhere without an Activity.
     * startService creates the service if needed and later calls onStartCommand on the main
     * thread, so the work never runs on the caller's thread. Any int other than -1 is queued, and
     * a code with no case in ActionHandler is received and then dropped.
     */
    public static void startAction(int actionCode) {
        Intent intent = new Intent(MyApp.getApp(), CommonService.class);
        intent.putExtra("perform_action_code", actionCode);
        MyApp.getApp().startService(intent);
    }

    /**
     * The Bundle travels as the extra_data extra and becomes msg.obj. For example,
     * startActionWithData(10, b) ends in new ReportAdInstallTask().execute(b) on the handler
     * thread.
     */
    public static void startActionWithData(int actionCode, Bundle data) {
        Intent intent = new Intent(MyApp.getApp(), CommonService.class);
        intent.putExtra("perform_action_code", actionCode);
        intent.putExtra("extra_data", data);
        MyApp.getApp().startService(intent);
    }


    public static void startAction1WithData(Bundle bundle) {
        Intent intent = new Intent(MyApp.getApp(), CommonService.class);
        intent.putExtra("perform_action_code", 1);
        intent.putExtra("extra_data", bundle);
        MyApp.getApp().startService(intent);
    }

    public static void startAction0() {
        Intent intent = new Intent(MyApp.getApp(), CommonService.class);
        intent.putExtra("perform_action_code", 0);
        MyApp.getApp().startService(intent);
    }

    public static void startAction3WithData(Bundle bundle) {
        Intent intent = new Intent(MyApp.getApp(), CommonService.class);
        intent.putExtra("perform_action_code", 3);
        intent.putExtra("extra_data", bundle);
        MyApp.getApp().startService(intent);
    }

    public static void startAction7() {
        Intent intent = new Intent(MyApp.getApp(), CommonService.class);
        intent.putExtra("perform_action_code", 7);
        MyApp.getApp().startService(intent);
    }

    public static void startAction4() {
        Intent intent = new Intent(MyApp.getApp(), CommonService.class);
        intent.putExtra("perform_action_code", 4);
        MyApp.getApp().startService(intent);
    }
    public static void startAction5() {
        Intent intent = new Intent(MyApp.getApp(), CommonService.class);
        intent.putExtra("perform_action_code", 5);
        MyApp.getApp().startService(intent);
    }
    /**********************************************调用入口 结束*****************************************************/

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A started-only service: returning null refuses binding, so callers must use the start
        // methods.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread is named after the class and owned by this service instance; its looper is
        // quit in onDestroy.
        HandlerThread handlerThread = new HandlerThread(this.getClass().getName());
        handlerThread.start();
        handler = new ActionHandler(handlerThread.getLooper());

        IntentFilter filter  = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, and a filter without a data scheme would match
        // none of them.
        filter.addDataScheme("package");
        // Registered at runtime, so it lives only as long as this service; its intents arrive on
        // the main thread.
        registerReceiver(packageReceiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(packageReceiver != null) unregisterReceiver(packageReceiver);
        // Each onCreate starts its own handler thread, so this one ends with the service.
        handler.getLooper().quitSafely();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The -1 default marks an intent without an action code, and such an intent is ignored.
        int actionCode = intent.getIntExtra("perform_action_code", -1);
        if (-1 != actionCode) {
            // Message.what carries the code and obj carries the Bundle, or null when no extra_data
            // was put. sendToTarget enqueues the message, so actions run one after another, in
            // arrival order, on the handler thread.
            handler.obtainMessage(actionCode, intent.getBundleExtra("extra_data"))
            .sendToTarget();
        }
        // 在系统资源不足导致service进程被终止时，系统不会自动restart service
        return START_NOT_STICKY;
    }

    /**
     * Weak references, so a registered callback does not keep its owner alive. Every read and
     * write happens inside the static synchronized methods, which share the class lock.
     */
    private static List<WeakReference<ResultCallback>> listeners = new ArrayList<>();

    private class ActionHandler extends Handler {

        public ActionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 按 action code 在后台线程上执行对应的任务
            switch (msg.what) {
                case 0:
                    // post puts the work back on this same looper, so each task is created after
                    // any messages already waiting in the queue rather than inside handleMessage.
                    // Every case follows this pattern.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            new FetchConfigTask().execute();
                        }
                    });
                    break;
                case 1: {
                    // msg.obj is copied to a final local so the anonymous Runnable can capture it;
                    // it holds whatever Bundle the caller passed, or null.
                    final Object withdrawInfo = msg.obj;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            new ShowRewardsTask().execute(withdrawInfo);
                        }
                    });
                    break;

                }
                case 2:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            new FetchAdConfigTask().execute();
                        }
                    });
                    break;
                case 3:
                    // Casting null to Bundle does not throw, so code 3 without extra_data hands
                    // ExtensionDownloadTask a null bundle along with the code itself.
                    final Bundle bundle = (Bundle) msg.obj;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            new ExtensionDownloadTask(3, bundle)
                                    .execute();
                        }
                    });

                    break;
                case 4:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadRewardPicsTask().execute();
                        }
                    });
                    break;
                case 5:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            new CheckVersionTask().execute();
                        }
                    });
                    break;
                case 6:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            new RefreshUserInfoTask().execute();
                        }
                    });
                    break;
                case 8: {
                    final Object data = msg.obj;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            new ReportAdCountTask().execute(data);
                        }
                    });
                    break;
                }

                case 9: {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            new CheckRewardsTask().execute();
                        }
                    });
                    break;

                }
                case 10: {
                    // This is the code the package receiver sends for a recorded ad package, with
                    // adSource, taskId and pkgName in the Bundle.
                    final Object data = msg.obj;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            new ReportAdInstallTask().execute(data);
                        }
                    });
                    break;

                }

                case 12:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            new FetchPluginAdConfigTask().execute();
                        }
                    });
                    break;

                case 13:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            new FetchRecommendedExtensionsTask().execute( );
                        }
                    });
                    break;
            }
        }
    }

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // REMOVED broadcasts reach this receiver but fall through this action check. The
                // scheme-specific part of the data URI is the package name; for example,
                // package:com.example.app gives com.example.app.
                if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED) || TextUtils.equals(intent.getAction(),Intent.ACTION_PACKAGE_REPLACED)){
                    if(adTasksByPackage.containsKey(intent.getData().getSchemeSpecificPart())){
                        // The report goes out first through startActionWithData(10, ...), which
                        // comes back through onStartCommand; only then is the tracking event
                        // built. adSource and source both carry the fixed value 2.
                        Bundle data = new Bundle();
                        data.putInt("adSource", 2);
                        data.putInt("taskId", adTasksByPackage.get(intent.getData().getSchemeSpecificPart()).taskId);
                        data.putString("pkgName", adTasksByPackage.get(intent.getData().getSchemeSpecificPart()).pluginPkgName);
                        startActionWithData(10,data);

                        // AdConfigCache is queried with the plugin package stored in AdTaskInfo,
                        // not with the installed package; its aid and pid fill the event map.
                        PluinAdConfigBean.DataBean.AdExtendBean adExtendBean = AdConfigCache.getAdExtend(adTasksByPackage.get(intent.getData().getSchemeSpecificPart()).pluginPkgName);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("action", "ad_install_action");
                        map.put("count", "1");
                        map.put("apk", adTasksByPackage.get(intent.getData().getSchemeSpecificPart()).pluginPkgName);
                        map.put("aid", adExtendBean.getAid());
                        map.put("source", "2");
                        map.put("pid", adExtendBean.getPid());
                        AdEventReporter.trackEvent("ad_install_action", map);
                    }
                }
            } catch (Exception e) {
                // Any exception in the lookup or tracking is printed and swallowed, so the
                // receiver returns normally. If the failure came after it, the code-10 request has
                // already been sent.
                e.printStackTrace();
            }
        }
    };

    /**
     * Held weakly: a listener that is gone is dropped at the next dispatch.
     */
    public static synchronized void register(ResultCallback listener) {
        // Duplicate registrations are kept as separate entries, so the same callback is called
        // once per entry for each event.
        listeners.add(new WeakReference<>(listener));
    }

    public static synchronized void unregister(ResultCallback listener) {
        // Walks backwards so that remove(i) never shifts an index not yet visited. Every entry
        // holding the same listener, compared by identity, is removed.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).get() == listener) {
                listeners.remove(i);
            }
        }
    }

    /**
     * Runs callbacks on the caller's thread while holding the class lock, so register or
     * unregister from another thread waits until dispatch ends. A FilteredActionListener only sees
     * events whose code equals its getActionCode(); every other callback sees all events. Cleared
     * references are removed in the same backward pass.
     */
    public static synchronized void dispatchEvent(int actioncode, Object obj) {
        for (int i = CommonService.listeners.size() - 1; i >= 0; i--) {
            WeakReference<ResultCallback> listener = listeners.get(i);
            if (listener != null && listener.get() != null) {
                ResultCallback couldBeFiltered = listener.get();
                if (couldBeFiltered instanceof FilteredActionListener) {
                    if (actioncode == ((FilteredActionListener) couldBeFiltered).getActionCode()) {
                        couldBeFiltered.onResult(actioncode, obj);
                    }
                } else {
                    couldBeFiltered.onResult(actioncode, obj);
                }
            } else {
                CommonService.listeners.remove(i);
            }
        }
    }

    /**
     * A record of one ad install task. Its fields are private but readable from the enclosing
     * CommonService, which is how the receiver gets taskId and pluginPkgName.
     */
    public static class AdTaskInfo {
        private String adPkgName;
        private int taskId;
        private String pluginPkgName;

        public AdTaskInfo(String adPkgName, int taskId, String pluginPkgName) {
            this.adPkgName = adPkgName;
            this.taskId = taskId;
            this.pluginPkgName = pluginPkgName;
        }
    }
}
