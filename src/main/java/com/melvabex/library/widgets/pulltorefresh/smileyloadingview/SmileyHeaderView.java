/*
 * Shows one spinner, 32 dp square, centred in the frame, so it sits in the middle of the header's
 * space.
 */
package com.melvabex.library.widgets.pulltorefresh.smileyloadingview;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The pull-to-refresh header: a spinning indicator in the middle of the space the pull opens.
 */
public class SmileyHeaderView extends FrameLayout {

    public SmileyHeaderView(Context context) {
        super(context);
        // Converts 32 dp to pixels; at density 1.5 this gives 48 px, and the cast drops any
        // fraction.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        addView(new ProgressBar(context), new LayoutParams(size, size, Gravity.CENTER));
    }
}
