/*
 * Wraps one notification posted by a package under a virtual user id, identified by a string key
 * built from user, package, id and tag. The context handed in is wrapped in a PluginContext, so
 * package lookups made through getContext-style access resolve against a VirtualPackageManager for
 * that same user. compareTo delegates to compareByWhen, so sorting a list of these puts the newest
 * notification first.
 */
package com.melvabex.sandbox.s.statusbar;

import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.melvabex.dualapp.VirtualPackageManager;
import com.melvabex.sandbox.s.service.PluginService;

/**
 * Raw Comparable: compareTo casts its argument, so comparing with any other type throws
 * ClassCastException.
 */
public class AltStatusBarNotification implements Comparable {


    private int userId;

    private String packageName;

    private int id;

    private String tag;

    private Notification notification;

    private Context context;

    private String key;

    private PluginService pluginService;


    public AltStatusBarNotification(PluginService pluginService, Context context, int userId, String packageName, int id, String tag, Notification notification) throws PackageManager.NameNotFoundException {
        this.pluginService = pluginService;
        this.userId = userId;
        this.packageName = packageName;
        this.id = id;
        this.tag = tag;
        this.notification = notification;
        // Replaces the caller's context so that getPackageManager on it answers for userId rather
        // than the host.
        this.context = new PluginContext(context, userId);
        // Example: user 0, package "com.example.app", id 5, tag null gives
        // "0|com.example.app|5|null", since %s prints a null tag as "null".
        key = String.format("%d|%s|%d|%s", this.userId, this.packageName, this.id, tag);
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Orders notifications so that the most recent one comes first.
     */
    public int compareByWhen(AltStatusBarNotification another) {
        long thisTime = getNotification().when;
        long anotherTime = another.getNotification().when;
        // Descending by post time: this.when 2000 against another.when 1000 returns -1, so the
        // later one sorts ahead.
        if (anotherTime < thisTime) {
            return -1;
        } else if (anotherTime == thisTime) {
            return 0;
        } else {
            return 1;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public int getId() {
        return id;
    }

    @Override
    public int compareTo(Object another) {
        return this.compareByWhen((AltStatusBarNotification) another);
    }

    public String getTag() {
        return tag;
    }

    public Notification getNotification() {
        return this.notification;
    }


    public String getKey() {
        return key;
    }

    /**
     * ContextWrapper that forwards everything to the base context except getPackageManager.
     */
    public static final class PluginContext extends ContextWrapper {

        private VirtualPackageManager packageManager;

        public PluginContext(Context base, int userId) {
            super(base);
            // Built once per context and returned on every getPackageManager call.
            this.packageManager = new VirtualPackageManager(base, userId);
        }


        @Override
        public final PackageManager getPackageManager() {
            return packageManager;
        }


    }
}
