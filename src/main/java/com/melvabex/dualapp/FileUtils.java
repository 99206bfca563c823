/*
 * Small helpers for taking file names from URLs, creating directories and deleting files.
 */
package com.melvabex.dualapp;

import android.net.Uri;

import java.io.File;

public class FileUtils {

    /**
     * The last path segment of a URL, without its query.
     */
    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // A URL with no path segment, such as a bare host, falls back to the URL's hash code in
        // decimal, which may be negative.
        return name == null ? String.valueOf(url.hashCode()) : name;
    }

    public static boolean createDirectory(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    public static boolean deleteFile(String path) {
        // Returns false for a null path, a missing file or a failed delete.
        return path != null && new File(path).delete();
    }
}
