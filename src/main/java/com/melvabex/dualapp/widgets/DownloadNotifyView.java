/*
 * The two flags are set independently by callers, and the constructor and each setter redraw
 * through refresh(). refresh() chooses text and background by priority: downloading wins over
 * finished, and when neither flag is set the idle text shows.
 */
package com.melvabex.dualapp.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.melvabex.dualapp.R;

/**
 * The home screen's download notice: "downloading" while app downloads run, "finished" once one
 * has completed and none is left, plain "downloads" otherwise.
 */
public class DownloadNotifyView extends AppCompatTextView {
    private boolean hasDownloading;
    private boolean hasFinish;

    public DownloadNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh();
    }

    public void setHasDownloading(boolean hasDownloading) {
        this.hasDownloading = hasDownloading;
        refresh();
    }

    public void setHasFinish(boolean hasFinish) {
        this.hasFinish = hasFinish;
        refresh();
    }

    private void refresh() {
        // With both flags true the view still shows downloading, because this branch is tested
        // first.
        if (hasDownloading) {
            setText(R.string.download_notify_downloading);
            setBackgroundResource(R.drawable.download_notify_downloading);
        } else if (hasFinish) {
            setText(R.string.download_notify_finished);
            setBackgroundResource(R.drawable.download_notify_finished);
        } else {
            setText(R.string.download_notify_idle);
            setBackgroundResource(R.drawable.download_notify_downloading);
        }
    }
}
