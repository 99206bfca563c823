// Stand-in for the sandbox engine: a package's plugins are the files in its own plugin folder.
package com.melvabex.sandbox.p;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melvabex.dualapp.StreamCopier;
import com.melvabex.sandbox.SandboxBootstrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PluginHelper {

    static File pluginDir(String packageName) {
        return new File(SandboxBootstrap.getRootDir(), "plugins/" + packageName);
    }

    public static void uninstallPlugin(Context context, int uid, String packageName, String pluginName) {
        new File(pluginDir(packageName), pluginName).delete();
    }

    public static File installPlugin(Context context, int uid, String packageName, File src) {
        try {
            return copy(new FileInputStream(src), new File(pluginDir(packageName), src.getName()));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A plugin from a stream has no name of its own: it is kept as "plugin". */
    public static File installPlugin(Context context, int uid, String packageName, InputStream in) {
        try {
            return copy(in, new File(pluginDir(packageName), "plugin"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Set<String> getInstalledPlugins(PackageManager pm, int uid, String packageName) {
        String[] names = pluginDir(packageName).list();
        return names == null ? new HashSet<String>() : new HashSet<>(Arrays.asList(names));
    }

    private static File copy(InputStream in, File dest) throws IOException {
        dest.getParentFile().mkdirs();
        StreamCopier.copy(new FileOutputStream(dest), in);
        return dest;
    }
}
