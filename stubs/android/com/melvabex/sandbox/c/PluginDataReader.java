// Stand-in for the sandbox engine: a package's plugin data is the list of its plugin files.
package com.melvabex.sandbox.c;

import android.text.TextUtils;

import com.melvabex.sandbox.p.PluginHelper;

import java.util.Set;

public class PluginDataReader {
    public static String read(int uid, String packageName) throws Exception {
        Set<String> names = PluginHelper.getInstalledPlugins(null, uid, packageName);
        return names.isEmpty() ? null : TextUtils.join("\n", names);
    }
}
