/*
 * Replaces the height spec with AT_MOST and the largest size a measure spec can hold
 * (Integer.MAX_VALUE >> 2 fits in the size bits beside the mode), so GridView measures the height
 * of every row, not one screenful.
 */
package com.melvabex.dualapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that does not scroll: it is as tall as all its rows, for use inside another
 * scrolling view.
 */
public class DisScrollGridView extends GridView {

    public DisScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
