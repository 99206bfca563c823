// Stand-in for the sandbox engine: an app is available when it is installed in the box.
package com.melvabex.sandbox.s.service;

import android.content.Context;

import java.util.Arrays;

public class SandboxAppChecker {
    private final Context context;

    private SandboxAppChecker(Context context) {
        this.context = context;
    }

    public static SandboxAppChecker get(Context context) {
        return new SandboxAppChecker(context);
    }

    public boolean isAvailable(int uid, String packageName) {
        String[] installed = SandboxServiceClient.get(context).getApi().getInstalledPackages(uid);
        return Arrays.asList(installed).contains(packageName);
    }
}
