/*
 * Builds a SettingsStore.ConfigStrategy for the host as an anonymous class that overrides nothing,
 * a new one per call, with context unused.
 */
package com.belradex.sandbox.utils;

import android.content.Context;

import com.melvabex.dualapp.SettingsStore;

public final class ConfigStrategyFactory {

    /** The host pulls no configuration of its own: the strategy holds nothing. */
    public static SettingsStore.ConfigStrategy create(Context context) {
        return new SettingsStore.ConfigStrategy() {
        };
    }
}
