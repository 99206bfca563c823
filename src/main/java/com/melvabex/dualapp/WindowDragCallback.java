package com.melvabex.dualapp;

import android.graphics.Rect;

/**
 * Receives drag, visibility and lifecycle events for a draggable window.
 */
public interface WindowDragCallback {

    void onOrientationChanged(int orientation);

    void onDragStart(int pointIndex);

    void onDragMove(int pointIndex);

    void onDragEnd(int pointIndex);

    void onStateChanged(int state);

    Rect getVisibleRect();

    Rect getTouchRect();

    void onShow();

    void onHide();

    void onDestroy2();

}
