// Stand-in for the sandbox engine: launching starts the host's own launch intent for the package.
package com.melvabex.sandbox.s.service;

import android.content.Context;
import android.content.Intent;

public class SandboxServiceClient {
    private static SandboxEventListener listener;

    private final Context context;

    private SandboxServiceClient(Context context) {
        this.context = context;
    }

    public static SandboxServiceClient get(Context context) {
        return new SandboxServiceClient(context.getApplicationContext());
    }

    public static void registerListener(SandboxEventListener eventListener) {
        listener = eventListener;
    }

    public SandboxServiceApi getApi() {
        return new SandboxServiceApi(context);
    }

    /** No app runs here, so there is nothing to prepare, mark or release. */
    public void prepare(int uid, String packageName) {
    }

    public void markLaunching(int uid, String packageName) {
    }

    public void release() {
    }

    public boolean startProcess(int uid, String packageName, String processName) {
        return true;
    }

    public void launchIntent(int uid, Intent intent) {
        String packageName = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        launchPackage(uid, packageName);
    }

    public void launchPackage(int uid, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (listener != null) {
            listener.reportPackageStart(packageName);
        }
    }
}
