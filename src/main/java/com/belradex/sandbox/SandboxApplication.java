/*
 * Abstract Application base that boots the sandbox runtime and supplies the host settings and
 * event callbacks that the sandbox reads through SandboxHostConfig and SandboxEventListener. The
 * constructor registers the instance, attachBaseContext moves a data directory into place and
 * attaches, and onCreate starts the runtime. Only when SandboxBootstrap.getUid() is negative does
 * onCreate then connect to the service on a background thread and register this instance as
 * listener. That thread chooses currentVUid and runs SandboxInitializer, then opens mCV. The
 * config getters return fixed values or resource ids, and the event callbacks are empty or return
 * constants, so subclasses override only what they need.
 */
package com.belradex.sandbox;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;

import com.melvabex.dualapp.DualLog;
import com.melvabex.dualapp.SettingsStore;
import com.melvabex.sandbox.SandboxBootstrap;
import com.melvabex.sandbox.s.service.SandboxServiceApi;
import com.melvabex.sandbox.s.service.SandboxHostConfig;
import com.melvabex.sandbox.s.service.SandboxEventListener;
import com.melvabex.sandbox.s.service.SandboxServiceClient;
import com.melvabex.tracker.R;
import com.belradex.sandbox.utils.ConfigStrategyFactory;
import com.belradex.sandbox.utils.SandboxInitializer;

import java.io.File;
import java.util.Map;

public abstract class SandboxApplication extends Application
	implements SandboxHostConfig, SandboxEventListener {

    /**
     * Registration happens in the constructor, before attachBaseContext, so SandboxBootstrap holds
     * the host from the earliest point of the Application's life.
     */
    public SandboxApplication() {
        SandboxBootstrap.registerHost(this);
    }

    /**
     * A new instance is created on each initSandboxServiceAsync call. It is opened once the worker
     * thread has set currentVUid and run SandboxInitializer, so code that waits on it sees both
     * done.
     */
    private ConditionVariable mCV;

    /**
     * Written only by the worker thread; until that thread sets it, the field keeps its default of
     * 0.
     */
    public int currentVUid;

    private void initSandboxServiceAsync() {
        DualLog.log("<BoxApplication> initSandboxServiceAsync ... ");
        mCV = new ConditionVariable();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SandboxServiceClient client;
                // The class-level lock serialises client setup and initialization with any other
                // code that locks SandboxApplication.class.
                synchronized (SandboxApplication.class) {
                    client = SandboxServiceClient.get(SandboxApplication.this);
                    SandboxServiceApi api = client.getApi();
                    int[] uids = api.getUids();
                    // Example: if getUids() returns {10, 11}, currentVUid becomes 10. A null or
                    // empty array falls back to getUid().
                    if (uids != null && uids.length > 0) {
                        currentVUid = uids[0];
                    } else {
                        currentVUid = api.getUid();
                    }
                    SandboxInitializer.init(getApplicationContext());
                }
                // Opened only after the synchronized block has returned, so waiters are released
                // after initialization is done.
                mCV.open();
            }
        });
        thread.start();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Works in the parent of the files directory, which is the app's data root. An existing
        // "dualapp" directory there is renamed to "sandbox", the name getHostRootPath returns,
        // before SandboxBootstrap.attach runs. The boolean result of renameTo is not checked.
        File dualapp = new File(getFilesDir().getParentFile(), "dualapp");
        if (dualapp.exists()) {
            File sandbox = new File(getFilesDir().getParentFile(), "sandbox");
            dualapp.renameTo(sandbox);
        }
        SandboxBootstrap.attach(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // sandbox init
        SandboxBootstrap.start(this);

        // Service connection and listener registration run only for a negative uid; in every other
        // case onCreate skips both.
        if ( SandboxBootstrap.getUid() < 0 ) {
            initSandboxServiceAsync();
            SandboxServiceClient.registerListener( this );
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * 低内存模式
     *
     * @return 是否为低内存模式
     */
    @Override
    public boolean isLowMemoryMode() {
        return false;
    }

    /**
     * 是否调试模式
     *
     * @return 是否为调试模式
     */
    public boolean isDebugModel() {
        return false;
    }

    /**
     * 虚拟机应用程序目录的根目录地址
     *
     * @return 虚拟机应用程序目录的根目录地址（内部存储地址）
     */
    @Override
    public String getHostRootPath() {
        // A relative name, the same one attachBaseContext renames the data directory to.
        return "sandbox";
    }

    /**
     * 是否应该自动填入GMS包名
     *
     * @return
     */
    @Override
    public boolean shouldAutoAddGmsFgPkgs() {
        return false;
    }

    /**
     * 获取第二个设备ID
     *
     * @return 第二个设备id, 返回imei
     */
    @Override
    public String getDeviceId_2() {
        String result = "";
        try {
            // Any exception, such as a SecurityException when the phone-state permission is not
            // granted, leaves the empty string. A null from getDeviceId is returned as null.
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getDeviceId();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 手机状态栏通知的icon
     *
     * @return
     */
    @Override
    public int getHostNotificationIcon() {
        return R.drawable.ic_launcher;
    }

    /**
     * 获取对通知栏内die 各个三方app的图标
     *
     * @param aPackageName 包名
     * @return 资源id
     */
    @Override
    public int getNotificationIconOverride(String aPackageName) {
        return android.R.drawable.sym_def_app_icon;
    }

    /**
     * 未安装快捷方式的应用提示图标
     *
     * @return 资源id
     */
    @Override
    public int getUnAvailableShortcutTips() {
        return R.drawable.ic_launcher;
    }

    /**
     * 快捷方式的边框角标图标
     *
     * @return 资源id
     */
    @Override
    public int getShortCutBorderId() {
        return R.drawable.ic_launcher;
    }

    /**
     * 配置信息拉去策略
     *
     * @return 配置信息拉取策略接口
     */
    @Override
    public SettingsStore.ConfigStrategy getConfigStrategy() {
        // Builds a new strategy on each call, from the bootstrap context rather than from this
        // instance.
        return ConfigStrategyFactory.create(SandboxBootstrap.getContext());
    }


    /* ---------------
     * 下面是事件回调方法
     * -------------- */
    /**
     * 上报主Activity创建
     *
     * @param cn
     */
    public void reportActivityCreate(ComponentName cn) {

    }

    /**
     * 上报虚拟应用的aActivity pause
     *
     * @param aActivity Activity组件名
     */
    @Override
    public void reportActivityPause(ComponentName aActivity) {
    }

    /**
     * 上报虚拟应用的aActivity resume
     *
     * @param aActivity Activity组件名
     */
    @Override
    public void reportActivityResume(ComponentName aActivity) {
    }

    /**
     * 上报三方apk进程启动
     *
     * @param aPackageName
     */
    @Override
    public void reportAppProcessStart(String aPackageName) {

    }

    /**
     * 上报三方apk的发生了崩溃
     *
     * @param aPackageName 发生崩溃的三方包名
     * @param fromNative   是否是原生虚拟的崩溃
     */
    @Override
    public void reportThirdAppCrash(String aPackageName, boolean fromNative) {

    }

    /**
     * 上报三方apk进程被杀死
     */
    @Override
    public void reportAppExit(String aPackageName) {

    }

    /**
     * 上报三方apk启动
     *
     * @param aPackageName 三方应用包名
     */
    @Override
    public void reportPackageStart(String aPackageName) {

    }

    /**
     * 上报三方apk的launcher activity启动
     *
     * @param aUid         虚拟应用ID
     * @param installerUid 对应的installerUid
     * @param aPackageName 三方应用包名
     * @param aClsName     三方应用包有的主activity名称
     */
    @Override
    public void reportThirdAppLauncherActivityStart(int aUid, int installerUid, String aPackageName, String aClsName) {

    }


    /**
     * 上报InstallReferrer
     *
     * @param aUid       虚拟应用Id
     * @param aComponent 原始的广播Component
     * @param aIntent    原始的广播intent
     */
    @Override
    public void reportInstallReferrer(int aUid, ComponentName aComponent, Intent aIntent) {

    }

    /**
     * Empty callback; subclasses override it to act on the event.
     */
    @Override
    public void reportNewAccountAdded(String aAccountName) {

    }

    /**
     * Empty callback; the map is not read unless a subclass overrides this.
     */
    @Override
    public void reportUserData(int aUserId, Map aParam) {

    }

    /**
     * Empty callback; subclasses override it to react when a task finishes.
     */
    @Override
    public void reportTaskFinished(ComponentName aRoot) {

    }

    /**
     * 上报GMS初始化完成
     */
    @Override
    public void reportGMSInitialize() {

    }

    /**
     * 上报NativeHelper安装
     */
    public void reportNativeHelperInstalled() {

    }

    /**
     * 上报App第一次开始
     *
     * @param userId
     * @param appInfoName
     */
    @Override
    public boolean reportAppFirstLaunch(int userId, String appInfoName, String packageName) {
        // Returns true for every call unless a subclass overrides it.
        return true;
    }

    @Override
    public void reportFirstActivityCreate(int userId) {

    }

    /**
     * 上报点击历史记录启动app
     */
    @Override
    public boolean reportLaunchActivityFromHistory(int userId, String packageName, ResultReceiver aResultReceiver) {
        // Returns false for every call unless a subclass overrides it.
        return false;
    }

    /**
     * 自动取消移动网络下载
     *
     * @param url
     */
    @Override
    public void onMobileAppDownloadAutoCancel(String url) {
    }

    @Override
    public PendingIntent createNotificationProxyIntent(int userId, String packageName, int notificationId, String notificationTag, PendingIntent originIntent) {
        // No proxy intent is created; returns null unless a subclass overrides it.
        return null;
    }
}
