package com.melvabex.dualapp;

import android.graphics.Rect;

/**
 * Receives the drag events of a DragGridView: picking a cell up, crossing the delete and clear
 * areas, and dropping it.
 */
public interface WindowDragCallback {

    void onStartDrag(int position);

    void onStopDrag(int position);

    void onDropOnDelete(int position);

    void onDropOnClear(int position);

    void onItemClick(int position);

    Rect getClearRect();

    Rect getDeleteRect();

    void onEnterDelete();

    void onEnterClear();

    void onLeaveDropZones();

}
