/*
 * Lists, for one target app, the files of the plugins LocalPackageRegistry records for it. Entries
 * whose path is no longer a regular file are dropped. The result is a new list, empty when none
 * remain.
 */
package com.melvabex.dualapp.plugin;

import com.melvabex.dualapp.LocalPackageRegistry;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The plugin files recorded for an app in the box, those still on disk.
 */
public class PluginFileFinder {

    public static List<File> listPluginsForTarget(String targetPackage) {
        List<File> files = new ArrayList<>();
        for (LocalPluginInfo plugin : LocalPackageRegistry.getPluginInfoList(targetPackage)) {
            File file = new File(plugin.getPluginFilePath());
            if (file.isFile()) {
                files.add(file);
            }
        }
        return files;
    }
}
