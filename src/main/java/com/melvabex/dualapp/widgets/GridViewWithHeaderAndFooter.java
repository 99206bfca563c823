/*
 * Keeps the caller's adapter in a field and gives GridView either that adapter or a FooterAdapter
 * wrapped around it, so footers added before or after setAdapter both appear. The wrapper fills
 * the last item row with BlankCells. Each footer then gets a full row: its first cell is a
 * FrameLayout stretched to the grid's inner width, and its other cells are blank. Positions past
 * the wrapped items are disabled, have no item and id -1, and are never recycled.
 */
package com.melvabex.dualapp.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that shows footer views below its items, each across the whole width and scrolling
 * with the grid. Footer cells are not items: they take no clicks.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    private final List<View> footers = new ArrayList<>();
    private ListAdapter adapter;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View view) {
        footers.add(view);
        // Wrapping again is how a new footer reaches GridView; before an adapter is set, the
        // footer only waits in the list.
        if (adapter != null) {
            setAdapter(adapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // With no footers or a null adapter there is no wrapper, so GridView gets the caller's
        // adapter unchanged.
        super.setAdapter(footers.isEmpty() || adapter == null ? adapter : new FooterAdapter(adapter));
    }

    private int columns() {
        // Kept at 1 or more so the division and modulo in FooterAdapter never use zero or a
        // negative column count.
        return Math.max(1, getNumColumns());
    }

    /** An empty cell as tall as the cell left of it, so its row keeps the height of what it holds. */
    private static class BlankCell extends View {
        BlankCell(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            // A cell in the first column, or one with no parent yet, measures 0 high; otherwise it
            // copies the cell to its left, so the filler after the last item matches that item's
            // height.
            ViewGroup parent = (ViewGroup) getParent();
            int index = parent == null ? 0 : parent.indexOfChild(this);
            int height = index > 0 ? parent.getChildAt(index - 1).getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthSpec), height);
        }
    }

    /** The items, blank cells to the end of their last row, then one row per footer. */
    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter items;

        FooterAdapter(ListAdapter items) {
            this.items = items;
            // Passes the wrapped adapter's changes on so GridView counts positions again, since
            // the footer rows' positions depend on the item count.
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int itemCells() {
            // The item count rounded up to whole rows: 7 items in 3 columns gives (7 + 2) / 3 * 3
            // = 9, so positions 7 and 8 are fillers and the first footer starts at 9.
            return (items.getCount() + columns() - 1) / columns() * columns();
        }

        @Override
        public int getCount() {
            return itemCells() + footers.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            return position < items.getCount() ? items.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < items.getCount() ? items.getItemId(position) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False makes GridView ask isEnabled for each position, which is how filler and footer
            // cells refuse clicks.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < items.getCount() && items.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Fillers and footer rows report ITEM_VIEW_TYPE_IGNORE, so GridView never recycles
            // them into item positions or passes them back as convertView.
            return position < items.getCount() ? items.getItemViewType(position) : ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < items.getCount()) {
                return items.getView(position, convertView, parent);
            }
            // Only the first cell of a footer row holds the footer: with 9 item cells and 3
            // columns, position 12 is footer 1, and positions 13 and 14 are blank.
            if (position < itemCells() || (position - itemCells()) % columns() != 0) {
                return new BlankCell(getContext());
            }
            View footer = footers.get((position - itemCells()) / columns());
            // The row that holds the footer already is handed out again: a new one would take the
            // footer away from the row on screen, as measuring does with an item-less grid's first cell.
            if (footer.getParent() != null) {
                return (View) footer.getParent();
            }
            FrameLayout row = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec) {
                    // The row takes the grid's content width, not one column's, so the footer
                    // covers the whole row while sitting in its first cell.
                    int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                            - GridViewWithHeaderAndFooter.this.getPaddingRight();
                    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
                }
            };
            row.addView(footer);
            return row;
        }
    }
}
