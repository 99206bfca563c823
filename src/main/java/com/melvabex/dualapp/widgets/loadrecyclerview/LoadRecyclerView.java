/*
 * Adds nothing to RecyclerView; its only constructor is the two-argument one that layout inflation
 * uses.
 */
package com.melvabex.dualapp.widgets.loadrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView the app's list layouts name; its callers use only RecyclerView's own members.
 */
public class LoadRecyclerView extends RecyclerView {

    public LoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
