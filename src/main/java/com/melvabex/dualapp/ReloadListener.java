/*
 * Callback with a single reload action.
 */
package com.melvabex.dualapp;

public interface ReloadListener {

       void reload();
}
