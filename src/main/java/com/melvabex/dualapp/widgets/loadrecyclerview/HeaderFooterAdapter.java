/*
 * Wraps another RecyclerView adapter and shows fixed header views before its items and fixed
 * footer views after them. Positions run as headers, then wrapped items, then footers.
 * getItemViewType encodes which section a position is in, and onCreateViewHolder decodes that type
 * back into a header, footer or wrapped view holder. A data observer registered on the wrapped
 * adapter re-sends its change events shifted by the header count. Header and footer holders are
 * created from the stored views and are not bound.
 */
package com.melvabex.dualapp.widgets.loadrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter wrappedAdapter;

    private List<View> headerViews = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();

    /**
     * Per-class offset added to wrapped view types to move them above the header and footer
     * ranges; each new class gets Integer.MIN_VALUE + 20 + 100 times the number of classes already
     * stored, e.g. MIN_VALUE + 20 for the first and MIN_VALUE + 120 for the second.
     */
    private Map<Class, Integer> viewTypeOffsets = new HashMap<>();

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        setWrappedAdapter(adapter);
    }

    private void setWrappedAdapter(RecyclerView.Adapter adapter) {
        // Detaches the observer from any earlier adapter so that adapter's events stop being
        // forwarded.
        if (wrappedAdapter != null) {
            wrappedAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.wrappedAdapter = adapter;
        Class adapterClass = wrappedAdapter.getClass();
        if (!viewTypeOffsets.containsKey(adapterClass)) {
            assignViewTypeOffset(adapterClass);
        }
        wrappedAdapter.registerAdapterDataObserver(dataObserver);
    }


    /**
     * Forwards each wrapped-adapter change to this adapter's own observers with the header count
     * added, e.g. with 2 headers an insert at wrapped position 0 becomes an insert at position 2.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            int offset = getHeaderCount();
            notifyItemMoved(fromPosition + offset, toPosition + offset);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }
    };

    private void assignViewTypeOffset(Class adapterClass) {
        viewTypeOffsets.put(adapterClass, Integer.MIN_VALUE + 20 + viewTypeOffsets.size() * 100);
    }

    private int getViewTypeOffset() {
        return viewTypeOffsets.get(wrappedAdapter.getClass());
    }

    public int getWrappedItemCount() {
        return wrappedAdapter.getItemCount();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }


    public void addFooterView(View view) {
        footerViews.add(view);
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getWrappedItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        //header type从最小IntValue开始
        if (position < getHeaderCount()) {
            // Headers get type Integer.MIN_VALUE + index; with 2 headers and 5 wrapped items,
            // position 1 gives MIN_VALUE + 1.
            return Integer.MIN_VALUE + position;
        } else if (position < getHeaderCount() + wrappedAdapter.getItemCount()) {
            int offset = getViewTypeOffset();
            // In the same example position 4 maps to wrapped position 2, whose type is shifted up
            // by the class offset.
            return wrappedAdapter.getItemViewType(position - getHeaderCount()) + offset;
        } else {
            //footer type从最小IntValue + 10开始
            return Integer.MIN_VALUE + 10 + position - getHeaderCount() - getWrappedItemCount();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only wrapped positions are bound; header and footer holders keep their views as given.
        if (position >= getHeaderCount() && position < wrappedAdapter.getItemCount() + getHeaderCount()) {
            wrappedAdapter.onBindViewHolder(holder, position - getHeaderCount());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Decodes the types made by getItemViewType: below MIN_VALUE + header count is a header
        // index, below MIN_VALUE + 10 + footer count is a footer index, and anything else is a
        // wrapped type with the class offset removed.
        if (viewType < Integer.MIN_VALUE + getHeaderCount()) {
            return new FixedViewHolder(headerViews.get(viewType - Integer.MIN_VALUE));
        } else if (viewType < (Integer.MIN_VALUE + 10 + getFooterCount())) {
            return new FixedViewHolder(footerViews.get(viewType - (Integer.MIN_VALUE + 10)));
        } else {
            return wrappedAdapter.onCreateViewHolder(parent, viewType - getViewTypeOffset());
        }
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

}
