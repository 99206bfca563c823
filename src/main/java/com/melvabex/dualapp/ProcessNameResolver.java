/*
 * Chooses a process name: only null falls back to the package name, and an empty string is kept.
 */
package com.melvabex.dualapp;

public final class ProcessNameResolver {

    /** An activity without a process name of its own runs in its package's process. */
    public static String resolve(String processName, String packageName) {
        return processName != null ? processName : packageName;
    }
}
