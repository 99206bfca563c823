/*
 * Process-wide registry of install listeners, reached through getInstance. The
 * CopyOnWriteArrayList lets any thread add or remove a listener while a pass over the list is
 * running.
 */
package com.melvabex.dualapp.install;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the screens that want to hear about installs.
 */
public class PackageInstallManager {
    private static final PackageInstallManager instance = new PackageInstallManager();
    private final List<InstallListener> listeners = new CopyOnWriteArrayList<>();

    public static PackageInstallManager getInstance() {
        return instance;
    }

    public void addListener(InstallListener listener) {
        // Adding the same listener twice stores it twice, and remove drops only one copy.
        listeners.add(listener);
    }

    public void removeListener(InstallListener listener) {
        listeners.remove(listener);
    }

    public interface InstallListener {
    }
}
