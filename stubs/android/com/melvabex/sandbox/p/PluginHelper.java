// Stand-in for the sandbox engine: a package's plugins are the files in its own plugin folder.
package com.melvabex.sandbox.p;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melvabex.sandbox.SandboxBootstrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
        try (InputStream in = new FileInputStream(src)) {
            return copy(in, new File(pluginDir(packageName), src.getName()));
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
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
        return dest;
    }
}
