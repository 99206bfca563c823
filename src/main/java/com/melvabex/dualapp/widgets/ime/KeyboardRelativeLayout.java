/*
 * Only the height comparison in onSizeChanged decides the state, so any height change is reported
 * whatever caused it, and a change of width alone reports nothing.
 */
package com.melvabex.dualapp.widgets.ime;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Tells its listener when the soft keyboard opens or closes, seen as the layout shrinking or
 * growing again (the window resizes for the keyboard): -3 shown, -2 hidden.
 */
public class KeyboardRelativeLayout extends RelativeLayout {
    private KeyboardStateListener listener;

    public interface KeyboardStateListener {
        void onKeyboardStateChanged(int stateCode);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkbdStateListener(KeyboardStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An old height of 0 means the first layout, not the keyboard, so it is skipped.
        if (listener == null || oldh == 0) {
            return;
        }
        if (h < oldh) {
            listener.onKeyboardStateChanged(-3);
        } else if (h > oldh) {
            listener.onKeyboardStateChanged(-2);
        }
    }
}
