// Stand-in for the sandbox engine: a plugin is available when its file is installed for the package.
package com.melvabex.sandbox.p;

import android.content.Context;

import java.io.File;

public class PluginManifest {
    private final String pluginName;

    public PluginManifest(Context context, String pluginName) {
        this.pluginName = pluginName;
    }

    public boolean available(String packageName, int versionCode) {
        return new File(PluginHelper.pluginDir(packageName), pluginName).isFile();
    }
}
