package com.melvabex.dualapp.base;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * <Pre>
 * 自动管理结果数据。
 * 加载数据结果自动释放的ResultLoader。
 * </Pre>
 */
public abstract class ResultLoader<D> extends AsyncTaskLoader<D> {
    D data;

    public ResultLoader(Context context) {
        super(context);
    }

    /**
     * 释放数据，由子类自己决定到底做啥。
     */
    protected void releaseData(D data) {
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            // A result that arrives after a reset is not kept.
            if (data != null) {
                releaseData(data);
            }
            return;
        }
        // The old result is released only after the new one is delivered, so listeners never see
        // released data.
        D oldData = this.data;
        this.data = data;

        // A stopped loader keeps the new result but does not deliver it.
        if (isStarted()) {
            super.deliverResult(this.data);
        }

        // A held result delivered again (onStartLoading) is still held, so it is not released.
        if (oldData != null && oldData != data) {
            releaseData(oldData);
        }
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        // Abandoning also cancels any running load. Its result then arrives in onCanceled and is
        // released.
        cancelLoad();
    }

    @Override
    public void onCanceled(D data) {
        super.onCanceled(data);
        // A canceled result is never delivered, so it is released here.
        releaseData(data);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();


        // releaseData can receive null here when nothing was loaded.
        releaseData(data);

        if (data != null) {
            data = null;
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (data != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(data);
        }

        // Reloads when content changed or no result is held yet.
        if (takeContentChanged() || data == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

}
