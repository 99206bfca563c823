/*
 * DragGridView detects an adapter that implements this in setAdapter, and calls setHideItem and
 * reorderItems while a drag runs and when it drops.
 */
package com.melvabex.dualapp.widgets.dragGridView;

/**
 * The adapter side of a DragGridView: the dragged cell is hidden while it is dragged.
 */
public interface DragGridAdapter {

    void reorderItems(int oldPosition, int newPosition);

    /**
     * -1 shows every cell again.
     */
    void setHideItem(int position);

    void removeItem(int position);
}
