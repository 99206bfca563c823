/*
 * A singleton over one private preferences file. getInstance() returns null until init() has run,
 * and each call to init() replaces the instance.
 */
package com.melvabex.dualapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 沙盒的设置, 存在 SharedPreferences 里. SandboxInitializer 在应用启动时创建它.
 */
public class SettingsStore {

    /** 配置信息拉取策略 */
    public interface ConfigStrategy {
    }

    private static SettingsStore instance;

    private final SharedPreferences prefs;

    private SettingsStore(Context context) {
        prefs = context.getSharedPreferences("sandbox_settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SettingsStore(context);
    }

    public static SettingsStore getInstance() {
        return instance;
    }

    /** Returns a copy the caller may change, or null when the key was never put. */
    public Set<String> getSet(String key) {
        Set<String> set = prefs.getStringSet(key, null);
        // The copy is needed because the set returned by preferences must not be modified by
        // whoever receives it.
        return set == null ? null : new HashSet<>(set);
    }

    public void putSet(String key, Set<String> set) {
        // apply() writes to disk in the background, but a read made right after already sees the
        // new set.
        prefs.edit().putStringSet(key, set).apply();
    }
}
