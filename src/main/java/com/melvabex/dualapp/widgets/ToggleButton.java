/*
 * The toggleOn flag and the view's selected state always change together through setToggle.
 * Setting the state from code never reports it; only onClick, run on a tap, does, and it reports
 * after the new state is already applied.
 */
package com.melvabex.dualapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap flips it and reports the new state. "On" shows as the selected state of
 * its background.
 */
public class ToggleButton extends View implements View.OnClickListener {
    private boolean toggleOn;
    private OnToggleChangedListener listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own click listener; a later setOnClickListener call from a caller would
        // replace it and stop the toggling.
        setOnClickListener(this);
    }

    public void setToggle(boolean on) {
        toggleOn = on;
        setSelected(on);
    }

    public void setOnToggleChanged(OnToggleChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        setToggle(!toggleOn);
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    public interface OnToggleChangedListener {
        void onToggle(boolean on);
    }
}
