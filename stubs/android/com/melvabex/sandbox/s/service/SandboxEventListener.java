// Stand-in for the sandbox engine: the events it reports to the host.
package com.melvabex.sandbox.s.service;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.ResultReceiver;

import java.util.Map;

public interface SandboxEventListener {
    void reportActivityPause(ComponentName activity);

    void reportActivityResume(ComponentName activity);

    void reportAppProcessStart(String packageName);

    void reportThirdAppCrash(String packageName, boolean fromNative);

    void reportAppExit(String packageName);

    void reportPackageStart(String packageName);

    void reportThirdAppLauncherActivityStart(int uid, int installerUid, String packageName, String className);

    void reportInstallReferrer(int uid, ComponentName component, Intent intent);

    void reportNewAccountAdded(String accountName);

    void reportUserData(int userId, Map param);

    void reportTaskFinished(ComponentName root);

    void reportGMSInitialize();

    boolean reportAppFirstLaunch(int userId, String appInfoName, String packageName);

    void reportFirstActivityCreate(int userId);

    boolean reportLaunchActivityFromHistory(int userId, String packageName, ResultReceiver resultReceiver);

    void onMobileAppDownloadAutoCancel(String url);

    PendingIntent createNotificationProxyIntent(int userId, String packageName, int notificationId, String notificationTag, PendingIntent originIntent);
}
