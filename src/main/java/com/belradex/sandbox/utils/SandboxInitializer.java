/*
 * Single entry point that hands the host context to SettingsStore.init and does nothing else.
 */
package com.belradex.sandbox.utils;

import android.content.Context;

import com.melvabex.dualapp.SettingsStore;

public final class SandboxInitializer {

    /** Runs in the host process once the box is up: opens the box settings. */
    public static void init(Context context) {
        SettingsStore.init(context);
    }
}
