package com.melvabex.dualapp;

import java.io.File;

/**
 * Callback for file-producing work: its start, the file, or the failure. ImageSelector reports
 * only the file or the failure.
 */
public interface FileResultCallback {
    void onFileReady(File result);

    void onFailure(Throwable e);

    void onWorkStart();
}
