/*
 * The list child is found as it is added, and its scroll listener is taken over, so both
 * end-of-list detection and the caller's own scroll listener run from it. onInterceptTouchEvent
 * catches a pull, and onTouchEvent follows it by growing the header, which starts 0 high. The
 * refreshing and loadingMore flags block new requests until stopRefresh or stopLoadMore clears
 * them, and a refresh also blocks pulling and loading more.
 */
package com.melvabex.library.widgets.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Holds a list (the AbsListView child given in XML) under a header. Pulling the list down from its
 * top past the header's height refreshes; reaching the list's end loads more. Both are reported to
 * the listener until stopRefresh / stopLoadMore.
 */
public class XRefreshView extends LinearLayout {

    public interface XRefreshListener {
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);
    }

    public static class SimpleXRefreshListener implements XRefreshListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }

    private final int touchSlop;
    private final int refreshHeight;
    private View header;
    private AbsListView list;
    private XRefreshListener listener;
    private AbsListView.OnScrollListener scrollListener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean autoLoadMore = true;
    private boolean refreshing;
    private boolean loadingMore;
    /** The item count at the last load-more, so one end of the list asks once until the user scrolls. */
    private int loadMoreCount = -1;
    private float downY;
    private boolean pulling;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels: at density 2 that is a 120 px header, reached by a 240 px finger pull,
        // because the pull is halved.
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    /** The list child (from XML or code) reports its scrolling here. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // ViewGroup's other addView overloads, which XML inflation also uses, end in this one, so
        // the list is found however it is added; a later AbsListView child replaces it.
        if (child instanceof AbsListView) {
            list = (AbsListView) child;
            // This replaces any scroll listener set on the list directly; callers must use
            // setOnAbsListViewScrollListener to get scroll events.
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        // The user's own scrolling may ask again at an end that asked before.
                        loadMoreCount = -1;
                    }
                    if (scrollListener != null) {
                        scrollListener.onScrollStateChanged(view, scrollState);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (scrollListener != null) {
                        scrollListener.onScroll(view, first, visible, total);
                    }
                    // True once the last item is visible; an empty list never asks to load more.
                    if (total > 0 && first + visible >= total) {
                        reachedEnd(total);
                    }
                }
            });
        }
    }

    private void reachedEnd(int total) {
        // total == loadMoreCount stops repeated requests at the same end: after a load that adds
        // nothing, the count stays at, say, 20, and later onScroll calls return here.
        if (!pullLoadEnable || !autoLoadMore || loadingMore || refreshing || total == loadMoreCount
                || listener == null) {
            return;
        }
        loadingMore = true;
        loadMoreCount = total;
        // Posted: onScroll also runs inside the list's layout pass, where the adapter must not change.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadMore(false);
            }
        });
    }

    public void setCustomHeaderView(View view) {
        if (header != null) {
            removeView(header);
        }
        header = view;
        // Height 0 keeps the header hidden until a pull sets it, and index 0 puts it above the
        // list.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setXRefreshViewListener(XRefreshListener listener) {
        this.listener = listener;
    }

    public void setOnAbsListViewScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    public void stopRefresh() {
        refreshing = false;
        // After a refresh the list may hold as many items as before, so the same count must be
        // allowed to load more again.
        loadMoreCount = -1;
        setHeaderHeight(0);
    }

    public void stopLoadMore(boolean success) {
        loadingMore = false;
    }

    private void setHeaderHeight(int height) {
        if (header != null) {
            header.getLayoutParams().height = height;
            header.requestLayout();
        }
    }

    private boolean atTop() {
        // With no list, the view counts as at the top; otherwise the list must be unable to scroll
        // any further up.
        return list == null || !list.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isEnabled() && pullRefreshEnable
                && !refreshing && ev.getY() - downY > touchSlop && atTop()) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        // Half the finger's travel below the press point, never negative: moving 300 px down gives
        // a 150 px header.
        int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(pulled);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // Only a release at or past refreshHeight, with a listener set, starts a refresh;
                // a cancel never does. The header then stays at refreshHeight until stopRefresh
                // collapses it.
                if (pulled >= refreshHeight && ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                    refreshing = true;
                    setHeaderHeight(refreshHeight);
                    listener.onRefresh(true);
                } else {
                    setHeaderHeight(0);
                }
                break;
        }
        return true;
    }
}
