/*
 * Exercises three widgets on their own, hosted by a bare Robolectric Activity.
 * ProgressRelativeLayout switches between an error state and its content. XRefreshView wraps a
 * ListView, loads more when the list already shows its end, and refreshes on a pull driven by
 * synthetic touch events. HeaderFooterAdapter passes the wrapped adapter's change notifications on
 * with positions shifted past its headers. The main looper is idled by hand wherever layout has to
 * run before an assertion.
 */
package com.melvabex.dualapp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvabex.dualapp.R;
import com.melvabex.dualapp.widgets.loadrecyclerview.HeaderFooterAdapter;
import com.melvabex.library.widgets.pulltorefresh.XRefreshView;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;
import com.melvabex.library.widgets.pulltorefresh.smileyloadingview.SmileyHeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullAndProgressWidgetsTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets its own fresh activity
     * from this initializer.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void theErrorStateHidesTheContentAndItsButtonCallsRetry() {
        ProgressRelativeLayout layout = new ProgressRelativeLayout(activity, null);
        View content = new View(activity);
        layout.addView(content);
        final List<String> retries = new ArrayList<>();

        // Of the four strings, only the last is asserted: it becomes the error button's text, and
        // the listener is wired to that button.
        layout.showError(R.drawable.common_no_net_connect, "", "网络不可用", "重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retries.add("retry");
            }
        });
        // Showing the error hides the children that were added to the layout, here the single
        // content view.
        assertEquals(View.GONE, content.getVisibility());
        TextView button = layout.findViewById(R.id.progressActivityErrorButton);
        assertEquals("重试", button.getText().toString());
        button.performClick();
        assertEquals(1, retries.size());

        // showContent reverses the error state, making the added child visible again.
        layout.showContent();
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void reachingTheEndLoadsMoreOnceAndPullingDownRefreshes() {
        XRefreshView refreshView = new XRefreshView(activity, null);
        refreshView.setCustomHeaderView(new SmileyHeaderView(activity));
        ListView list = new ListView(activity);
        // MATCH_PARENT lets the list fill the refresh view, so its three short rows leave it
        // already scrolled to its end.
        refreshView.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        final List<String> calls = new ArrayList<>();
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore(boolean isSilence) {
                calls.add("more");
            }

            @Override
            public void onRefresh(boolean isPullDown) {
                calls.add("refresh");
            }
        });
        // Attaching to the activity lets layout run. Idling the main looper processes the layout
        // pass that lets the view notice the list is at its end.
        activity.setContentView(refreshView);
        shadowOf(Looper.getMainLooper()).idle();
        // A second layout pass follows. The assertion after it expects still only one "more", so
        // reaching the end again on relayout must not call onLoadMore twice.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("more"), calls);

        // All four events share one down time and step forward 50 ms each, as one continuous
        // gesture.
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y 10, moves to 100 and then 400, and lifts there: a 390-pixel
        // downward drag in two moves. This is enough to trigger onRefresh without another
        // load-more.
        refreshView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
        refreshView.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 50, 400, 0));
        assertEquals(List.of("more", "refresh"), calls);
        // Child 0's height is the visible pull area: it stays above zero while refreshing, and
        // stopRefresh collapses it back to 0.
        assertTrue(refreshView.getChildAt(0).getLayoutParams().height > 0);
        refreshView.stopRefresh();
        assertEquals(0, refreshView.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void aMoveInTheWrappedAdapterIsPassedOnAsAMoveBelowTheHeaders() {
        // This adapter never creates views; only its item count of 3 and the notifications it
        // sends matter to the wrapper.
        RecyclerView.Adapter<RecyclerView.ViewHolder> items = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        };
        HeaderFooterAdapter adapter = new HeaderFooterAdapter(items);
        // One header, so every wrapped position appears one higher in the wrapper.
        adapter.addHeaderView(new View(activity));
        final List<String> seen = new ArrayList<>();
        // The observer is on the wrapper and records changes as well as moves. If the move were
        // passed on as a change, it would show up as a "changed" entry.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                seen.add("changed " + positionStart + " " + itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                seen.add("moved " + fromPosition + " " + toPosition + " " + itemCount);
            }
        });
        items.notifyItemMoved(0, 2);
        // notifyItemMoved(0, 2) on the inner adapter becomes a move from 1 to 3 of one item: both
        // positions are shifted by the single header.
        assertEquals(List.of("moved 1 3 1"), seen);
    }
}
