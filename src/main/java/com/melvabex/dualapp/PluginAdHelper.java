/*
 * Every request travels as one broadcast that carries the fixed action and names the plugin's
 * package as its target. A "request" extra names the kind of request, and the other extras carry
 * its arguments. Callers need only the package name and the values to send.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.content.Intent;

import com.belradex.sandbox.SandboxAppManager;

/**
 * Bridge to the ad plugin apps that run inside the box, where the ad SDKs live. Whether a plugin
 * is there is answered from the box's records; the requests go out as broadcasts to the plugin's
 * package, which nothing here answers. A plugin's answers come back through
 * common.PluginAdService.
 */
public class PluginAdHelper {
    /**
     * Shared action for all requests; the receiving plugin tells the kinds apart by the "request"
     * extra.
     */
    public static final String ACTION_PLUGIN_AD = "com.melvabex.dualapp.action.PLUGIN_AD";

    public static boolean isPluginEnabled(Context context, int vuid, String pkg) {
        // Looks up the install records of the given box user, so the answer depends on vuid as
        // well as on the package.
        return SandboxAppManager.isInstalled(context, vuid, pkg);
    }

    /** Hands an ad task (the plugin's ad settings with rewardDesc and taskId, as JSON) to the plugin. */
    public static void startAdTask(Context context, String pkg, String json) {
        send(context, pkg, new Intent().putExtra("request", "start_ad_task").putExtra("extraJson", json));
    }

    public static void requestAds(Context context, String pkg, String aid, String pid, int adCount, boolean preload) {
        // All values go through unchanged as extras; nothing here checks or limits adCount.
        send(context, pkg, new Intent().putExtra("request", "request_ads").putExtra("aid", aid)
                .putExtra("pid", pid).putExtra("adCount", adCount).putExtra("preload", preload));
    }

    /** Tells the plugin how its ad page ended: 3 closed, 6 failed. */
    public static void notifyAdState(Context context, String pkg, int state) {
        send(context, pkg, new Intent().putExtra("request", "ad_state").putExtra("state", state));
    }

    public static void clickAd(Context context, String pkg, int position) {
        send(context, pkg, new Intent().putExtra("request", "click_ad").putExtra("position", position));
    }

    private static void send(Context context, String pkg, Intent request) {
        // setPackage limits delivery to that one package. If the package is missing, the broadcast
        // reaches no one and nothing reports it.
        context.sendBroadcast(request.setAction(ACTION_PLUGIN_AD).setPackage(pkg));
    }
}
