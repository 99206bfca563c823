package com.melvabex.dualapp;

import java.io.File;

/**
 * Callback for file-producing work. Implementers must also provide initImmersionBar.
 */
public interface FileResultCallback {
    void onFileReady(File result);

    void onFailure(Throwable e);

    void initImmersionBar();
}
