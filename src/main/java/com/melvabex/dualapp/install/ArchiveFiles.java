/*
 * Reads and extracts single entries from a zip through ZipArchive. readZipEntryText joins an
 * entry's UTF-8 lines into one string. extractToCache writes an entry into the app cache
 * directory, but only after checking that the resolved target stays inside that directory.
 */
package com.melvabex.dualapp.install;

import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.ZipArchive;
import com.melvabex.dualapp.ZipEntryHeader;
import com.melvabex.dualapp.ZipEntryInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * zip包处理相关接口
 */

public class ArchiveFiles {
    public static String readZipEntryText(String zipFile, String entry) throws Exception {
        try (ZipArchive file = new ZipArchive(zipFile)) {
            ZipEntryHeader ze = file.getEntry(entry);
            StringBuffer sb = new StringBuffer();
            ZipEntryInputStream is = file.getInputStream(ze);
            String readline;
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // readLine drops line terminators, so an entry holding the two lines a and b comes
            // back as ab.
            for (; (readline = br.readLine()) != null;) {
                sb.append(readline);
            }
            is.close();
            return sb.toString();
        }
    }

    public static String extractToCache(String zipFile, String entry) {
        String result = null;
        try (ZipArchive file = new ZipArchive(zipFile)) {
            // Prefers the external cache and falls back to the internal cache when the external
            // call returns null.
            File path = MyApp.getApp().getExternalCacheDir();
            if (path == null)
                path = MyApp.getApp().getCacheDir();
            // An entry such as ../x resolves outside the cache directory, so nothing is extracted
            // and null is returned.
            if (!isInsideDir(path, new File(path, entry)))
                return null;
            file.extractEntry(entry, path.getAbsolutePath());
            result = new File(path, entry).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static boolean isInsideDir(File dir, File target) throws java.io.IOException {
        String base = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator stops a sibling such as /cache2 from matching the base /cache.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return targetPath.startsWith(prefix);
    }

}
