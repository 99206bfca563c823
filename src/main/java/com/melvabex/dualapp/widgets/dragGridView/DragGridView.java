/*
 * A press on a cell schedules startDrag on the main-thread handler. Lifting the finger, or moving
 * past the touch slop, before it runs cancels it and leaves the gesture to GridView as a tap or
 * scroll. Once startDrag runs, move events are consumed. A snapshot of the cell follows the finger
 * in dispatchDraw, zone changes are reported, and the real cell is hidden through the
 * DragGridAdapter. On release, drop() clears the drag state, then reports a drop zone or moves the
 * cell to the one under the finger and shows it again.
 */
package com.melvabex.dualapp.widgets.dragGridView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.melvabex.dualapp.WindowDragCallback;

/**
 * A grid whose cells can be picked up by a long press and dropped on the delete/clear bar that
 * sits at the top of the grid's parent. The callback's rects are in that parent's coordinates.
 * Tap: onItemClick(position). Drag begins: onStartDrag(position). Over the delete rect:
 * onEnterDelete(); over the clear rect: onEnterClear(); elsewhere: onLeaveDropZones(). Drop:
 * onStopDrag(position), then onDropOnDelete(position) on delete or onDropOnClear(position) on clear.
 */
public class DragGridView extends GridView {
    private static final int ZONE_NONE = 0;
    private static final int ZONE_DELETE = 1;
    private static final int ZONE_CLEAR = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final Paint paint = new Paint();
    private WindowDragCallback listener;
    private DragGridAdapter dragAdapter;
    /**
     * How long a press must last, in milliseconds, before a drag starts; setDragResponseMS changes
     * it for later presses.
     */
    private long dragResponseMS = 1000;

    private boolean dragging;
    private int dragPosition = INVALID_POSITION;
    private int downX, downY, moveX, moveY, offsetX, offsetY;
    private int zone = ZONE_NONE;
    private Bitmap dragBitmap;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            // Children are indexed from the first visible position. A null child means the cell
            // has scrolled out of view, and no drag starts.
            View child = getChildAt(dragPosition - getFirstVisiblePosition());
            if (child == null) {
                return;
            }
            dragging = true;
            // The finger's offset inside the cell, kept so the snapshot stays under the finger at
            // the same spot: a press 30 px right of the cell's left edge keeps the image's left
            // edge 30 px left of the finger.
            offsetX = downX - child.getLeft();
            offsetY = downY - child.getTop();
            // Bitmap.createBitmap rejects zero sizes, so a cell that has not been laid out drags
            // without an image.
            if (child.getWidth() > 0 && child.getHeight() > 0) {
                dragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
                child.draw(new Canvas(dragBitmap));
            }
            if (dragAdapter != null) {
                dragAdapter.setHideItem(dragPosition);
            }
            zone = ZONE_NONE;
            if (listener != null) {
                listener.onStartDrag(dragPosition);
            }
            invalidate();
        }
    };

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Alpha 200 out of 255 draws the dragged snapshot partly transparent.
        paint.setAlpha(200);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Adapters that do not implement DragGridAdapter still drag and report drops, but no cell
        // is hidden or reordered.
        dragAdapter = adapter instanceof DragGridAdapter ? (DragGridAdapter) adapter : null;
    }

    public void setListener(WindowDragCallback listener) {
        this.listener = listener;
    }

    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMS = dragResponseMS;
    }

    private int zoneAt(int x, int y) {
        if (listener == null) {
            return ZONE_NONE;
        }
        // The bar sits in the grid's parent: move the point from grid to parent coordinates.
        int px = x + getLeft();
        // A grid whose top is at 120 in its parent turns a touch at y 10 into 130 before the rects
        // are tested.
        int py = y + getTop();
        if (listener.getDeleteRect().contains(px, py)) {
            return ZONE_DELETE;
        }
        if (listener.getClearRect().contains(px, py)) {
            return ZONE_CLEAR;
        }
        return ZONE_NONE;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = moveX = x;
                downY = moveY = y;
                dragPosition = pointToPosition(x, y);
                if (dragPosition != INVALID_POSITION) {
                    // Only a press on a cell schedules a drag; gaps and padding give
                    // INVALID_POSITION.
                    handler.postDelayed(startDrag, dragResponseMS);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Moving past the slop before the delay means a scroll or swipe, so the
                    // pending drag is cancelled.
                    if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                        handler.removeCallbacks(startDrag);
                    }
                    break;
                }
                moveX = x;
                moveY = y;
                int now = zoneAt(x, y);
                // The listener is called only when the zone changes. It cannot be null here,
                // because without one zoneAt always returns ZONE_NONE, which is the zone a drag
                // starts in.
                if (now != zone) {
                    zone = now;
                    if (zone == ZONE_DELETE) {
                        listener.onEnterDelete();
                    } else if (zone == ZONE_CLEAR) {
                        listener.onEnterClear();
                    } else {
                        listener.onLeaveDropZones();
                    }
                }
                invalidate();
                // Returning without calling super stops GridView from scrolling or pressing cells
                // while a drag runs.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(startDrag);
                if (dragging) {
                    // A cancelled gesture never drops on a zone.
                    drop(ev.getActionMasked() == MotionEvent.ACTION_UP ? zoneAt(x, y) : ZONE_NONE, x, y);
                    // The press became a drag: the grid must not take it as a tap.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void drop(int dropZone, int x, int y) {
        // The drag state is cleared before the callbacks run, so dispatchDraw stops drawing the
        // snapshot.
        int position = dragPosition;
        dragging = false;
        dragBitmap = null;
        invalidate();
        if (listener != null) {
            listener.onStopDrag(position);
        }
        if (dropZone == ZONE_DELETE) {
            listener.onDropOnDelete(position);
        } else if (dropZone == ZONE_CLEAR) {
            listener.onDropOnClear(position);
        } else if (dragAdapter != null) {
            // Dropping cell 2 on cell 5 calls reorderItems(2, 5). Dropping it on itself or on
            // empty space changes nothing, but the cell is shown again in every case.
            int target = pointToPosition(x, y);
            if (target != INVALID_POSITION && target != position) {
                dragAdapter.reorderItems(position, target);
            }
            dragAdapter.setHideItem(-1);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && dragBitmap != null) {
            // Drawn after the children so the snapshot lies over the grid, at the finger's
            // position minus the offset taken when the drag started.
            canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, paint);
        }
    }
}
