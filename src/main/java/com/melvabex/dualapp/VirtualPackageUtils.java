/*
 * Measures how many bytes a package's box data folder takes by walking the folder tree recursively
 * and adding up file lengths.
 */
package com.melvabex.dualapp;

import java.io.File;

public final class VirtualPackageUtils {

    /**
     * Bytes of data a package keeps in the box: the box holds each package's data in
     * data/user/&lt;userId&gt;/&lt;package&gt; under its root folder.
     */
    public static long getDataSize(int userId, String packageName) {
        MyApp app = MyApp.getApp();
        File root = new File(app.getFilesDir().getParentFile(), app.getHostRootPath());
        return sizeOf(new File(root, "data/user/" + userId + "/" + packageName));
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for plain files and for paths that are missing or unreadable, so
        // these count as their own length, which is 0 for a missing path.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
