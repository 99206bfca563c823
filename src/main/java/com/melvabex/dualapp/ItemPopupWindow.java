/*
 * Shows an anchored three-item popup menu keyed by an arbitrary item string, with no toggle. The
 * caller builds it from a layout holding three labelled views and an ItemListener, then calls
 * show. show stores the item, lets the listener label the views and places the menu. A tap reports
 * the stored item and closes the menu.
 */
package com.melvabex.dualapp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ItemPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Item from the latest show call, passed to every click callback.
     */
    public String currentItem = "";
    public TextView item1View;
    public TextView item2View;
    public TextView item3View;

    private ItemListener listener;

    public ItemPopupWindow(View contentView, ItemListener listener) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.listener = listener;
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(android.R.style.Animation_Dialog);
        item1View = (TextView) contentView.findViewById(R.id.tv_item_1);
        item2View = (TextView) contentView.findViewById(R.id.tv_item_2);
        item3View = (TextView) contentView.findViewById(R.id.tv_item_3);


        item1View.setOnClickListener(this);
        item2View.setOnClickListener(this);
        item3View.setOnClickListener(this);
    }

    /**
     * x is the anchor's left edge minus the menu width plus three quarters of the anchor width, so
     * the menu ends over the anchor's right part. The content is measured first so its width is
     * known before display.
     */
    private void showNearAnchor(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        anchor.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int menuWidth = getContentView().getMeasuredWidth();

        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - menuWidth + anchor.getWidth() * 3 / 4, location[1]);
    }

    public void show(View anchor, String currentItem) {
        this.currentItem = currentItem;
        listener.bindItems(currentItem, item1View, item2View, item3View);
        showNearAnchor(anchor);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v == item1View) {
                listener.onItem1Clicked(currentItem);
            } else if (v == item2View) {
                listener.onItem2Clicked(currentItem);
            } else if (v == item3View) {
                listener.onItem3Clicked(currentItem);
            }
            dismiss();
        }
    }

    public interface ItemListener {
        void onItem1Clicked(String currentItem);

        void onItem2Clicked(String currentItem);

        void onItem3Clicked(String currentItem);

        void bindItems(String currentItem, TextView item1, TextView item2, TextView item3);
    }
}
