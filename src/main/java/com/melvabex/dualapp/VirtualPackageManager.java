/*
 * Answers package queries for one sandbox user by checking the box's install list and then asking
 * the host package manager of the given context. The user id is fixed at construction: either
 * passed in or taken from MyApp's getCurrentVUid at that moment. Only getPackageInfo checks the
 * box; launch intents and activity resources come from the host for any package.
 */
package com.melvabex.dualapp;

import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import com.belradex.sandbox.SandboxAppManager;

/**
 * The package manager of a sandbox user: it knows the packages installed in the box, and answers
 * for them from the host package manager.
 */
public class VirtualPackageManager extends ApplicationPackageManager {
    private final Context context;
    private final int userId;

    public VirtualPackageManager(Context context) {
        this(context, MyApp.getApp().getCurrentVUid());
    }

    public VirtualPackageManager(Context context, int userId) {
        super(null, null);
        this.context = context;
        this.userId = userId;
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        // A package the host has but this user's box lacks still reads as absent, so callers get
        // NameNotFoundException and never see host data for it.
        if (!SandboxAppManager.isInstalled(context, userId, packageName)) {
            throw new NameNotFoundException(packageName);
        }
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    @Override
    public Intent getLaunchIntentForPackage(String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    @Override
    public Resources getResourcesForActivity(ComponentName activityName) throws NameNotFoundException {
        return context.getPackageManager().getResourcesForActivity(activityName);
    }
}
