// Stand-in for the sandbox engine: it keeps the host and its context, and runs no app in a sandbox.
package com.melvabex.sandbox;

import android.app.Application;
import android.content.Context;

import com.melvabex.sandbox.s.service.SandboxHostConfig;

import java.io.File;

public class SandboxBootstrap {
    private static SandboxHostConfig host;
    private static Application application;

    public static void registerHost(SandboxHostConfig config) {
        host = config;
    }

    public static void attach(Application app) {
        application = app;
    }

    public static void start(Application app) {
        application = app;
    }

    /** Sandbox user id of this process; the host's own process has none. */
    public static int getUid() {
        return -1;
    }

    public static Context getContext() {
        return application;
    }

    /** The stand-in's folder: the host's root path inside the app's data folder. */
    public static File getRootDir() {
        return new File(application.getFilesDir().getParentFile(), host.getHostRootPath());
    }
}
