package com.melvabex.dualapp;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

    /**
     * The root folders of the mounted storage volumes, the primary one first, e.g.
     * /storage/emulated/0 and /storage/1A2B-3C4D: each volume's app folder (…/Android/data/&lt;pkg&gt;/files)
     * less its app part.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            // getExternalFilesDirs gives null for a volume that is not available, so that entry is
            // skipped.
            if (dir != null) {
                String path = dir.getAbsolutePath();
                int appPart = path.indexOf(File.separator + "Android" + File.separator + "data" + File.separator);
                // For example, /storage/emulated/0/Android/data/pkg/files is cut at index 19,
                // leaving /storage/emulated/0. A path without that part is kept whole.
                paths.add(appPart > 0 ? path.substring(0, appPart) : path);
            }
        }
        return paths;
    }
}
