/*
 * Stores and lists script files for each app. copyScriptToAppFolder puts a downloaded file into
 * the app's folder and listScriptFiles reads that folder back; both go through scriptDir, so they
 * always agree on the location.
 */
package com.melvabex.dualapp.plugin.gameassistant;

import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.StreamCopier;
import com.melvabex.dualapp.sandbox.beans.LocalScriptInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The assistant's scripts, one folder per app: files/scripts/<package>/.
 */
public class AssistantScriptFiles {

    private static File scriptDir(String packageName) {
        return new File(new File(MyApp.getApp().getFilesDir(), "scripts"), packageName);
    }

    /**
     * Copies a downloaded script into its app's folder as <id>_<verCode>_<file name>; returns the
     * copy's path, or null when the copy fails.
     */
    public static String copyScriptToAppFolder(LocalScriptInfo info, String srcFile, String packageName) {
        File dir = scriptDir(packageName);
        // A folder that cannot be made shows up as an exception from FileOutputStream, which is
        // caught below.
        dir.mkdirs();
        // The id and version in the name keep versions apart: id 7, version 3 and a.js give
        // 7_3_a.js, and the same three again overwrite that file.
        File dest = new File(dir, info.getId() + "_" + info.getVerCode() + "_" + new File(srcFile).getName());
        try {
            FileInputStream in = new FileInputStream(srcFile);
            StreamCopier.copy(new FileOutputStream(dest), in);
            return dest.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<File> listScriptFiles(String packageName) {
        File[] files = scriptDir(packageName).listFiles();
        // listFiles gives null when the folder is missing or unreadable, so that case becomes an
        // empty list; the order is whatever the file system returns.
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }
}
