// Stand-in for the sandbox engine: what the engine asks of its host application.
package com.melvabex.sandbox.s.service;

import com.melvabex.dualapp.SettingsStore;

public interface SandboxHostConfig {
    boolean isLowMemoryMode();

    String getHostRootPath();

    boolean shouldAutoAddGmsFgPkgs();

    String getDeviceId_2();

    int getHostNotificationIcon();

    int getNotificationIconOverride(String packageName);

    int getUnAvailableShortcutTips();

    int getShortCutBorderId();

    SettingsStore.ConfigStrategy getConfigStrategy();
}
