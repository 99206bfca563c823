/*
 * Delegates to FileDownloadHelper.downloadToFile, a blocking download that returns the saved file
 * or null on failure.
 */
package com.melvabex.dualapp;

import java.io.File;

public class FileDownloads {

    public static File downloadFile(String url, String parentPath, String filename) {
        return FileDownloadHelper.downloadToFile(url, parentPath, filename);
    }

}
