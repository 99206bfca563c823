/*
 * Scroll listener that asks for the next page when a LinearLayoutManager shows its last item
 * completely. The loading flag blocks repeat requests until the item count grows past the count
 * stored when loading last ended; reset returns to page 1 so paging starts over. A layout manager
 * must be set before scrolling, since onScrolled reads it directly.
 */
package com.melvabex.dualapp.widgets.loadrecyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = LoadMoreScrollListener.class.getSimpleName();

    private boolean loadMoreEnabled = true;
    private int previousTotal = 0;
    private boolean loading = true;
    //当前已加载到的页数
    private int currentPage = 1;

    int lastVisibleItem;
    int totalItemCount;
    int visibleItemCount;
    private LinearLayoutManager layoutManager;
    private LoadMoreListener loadMoreListener;

    public interface LoadMoreListener{
        void onLoadMore(int currentPage);
    }

    public void reset(){
        currentPage=1;
        previousTotal = 0;
        loading=true;
        lastVisibleItem=0;
        visibleItemCount=0;
        totalItemCount=0;
    }

    public LoadMoreScrollListener() {
    }

    public LoadMoreScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

        // While loading, a larger total means new items have arrived; e.g. previousTotal 20 and a
        // new total of 40 clears the flag and stores 40.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Fires only when the last item is fully visible, a listener is set and loading is
        // enabled; the page is counted up before the call, so the first request passes 2.
        if (!loading && visibleItemCount>0&&(lastVisibleItem >= totalItemCount-1)&& loadMoreListener != null&&loadMoreEnabled) {
            // 然后调用回调方法加载更多
            currentPage++;
            loadMoreListener.onLoadMore(currentPage);
            loading=true;
        }
    }
}
