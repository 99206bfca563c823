/*
 * Shows a small wrap-content popup menu beside an anchor view, with three text actions and a
 * notify toggle for one package. A caller builds it from an inflated layout that holds the five
 * views and an ActionListener, then calls show for each package. show stores the package and
 * toggle state, lets the listener fill the three labels, and positions the menu. Taps route
 * through onClick back to the listener with the stored package.
 */
package com.melvabex.dualapp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class AppActionPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Package from the latest show call; every item callback reports this value.
     */
    public String currentPkg = "";
    public TextView item1View;
    public TextView item2View;
    public TextView item3View;
    public LinearLayout notifyLayout;
    public ImageView notifyIcon;
    /**
     * Toggle state mirrored by notifyIcon; show sets it and each tap on notifyLayout flips it.
     */
    public boolean selected = false;

    private ActionListener listener;

    public AppActionPopup(View contentView, ActionListener listener) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.listener = listener;
        // Outside-touchable plus focusable lets a tap outside close the menu; the transparent
        // background keeps the layout's own look around the content.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(android.R.style.Animation_Dialog);
        // The layout must contain all five ids; a missing one leaves a null field, and the
        // listener registration below then throws.
        item1View = (TextView) contentView.findViewById(R.id.tv_item_1);
        item2View = (TextView) contentView.findViewById(R.id.tv_item_2);
        item3View = (TextView) contentView.findViewById(R.id.tv_item_3);
        notifyIcon = (ImageView) contentView.findViewById(R.id.imgId_notify);
        notifyLayout = (LinearLayout) contentView.findViewById(R.id.layId_notify);

        item1View.setOnClickListener(this);
        item2View.setOnClickListener(this);
        item3View.setOnClickListener(this);
        notifyLayout.setOnClickListener(this);
    }

    /**
     * Places the menu so its right edge sits three quarters across the anchor, top-aligned with
     * it; the content is measured first so its width is known before display. E.g. an anchor at
     * x=600 that is 80 wide, with a 300-wide menu, gives x = 600 - 300 + 60 = 360.
     */
    private void showNearAnchor(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        anchor.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int menuWidth = getContentView().getMeasuredWidth();

        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - menuWidth + anchor.getWidth() * 3 / 4, location[1]);
    }

    public void show(View anchor, String currentPkg, boolean selected) {
        this.currentPkg = currentPkg;
        this.selected = selected;
        // The icon is set here so it matches the caller's state before the menu appears.
        notifyIcon.setImageResource(selected ? R.drawable.game_launcher_extent_app_selected : R.drawable.game_launcher_extent_app_unselected);
        // The listener relabels the three items on every show, so one popup instance can be reused
        // across packages.
        listener.bindItems(currentPkg, item1View, item2View, item3View);
        showNearAnchor(anchor);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v == item1View) {
                listener.onItem1Clicked(currentPkg);
                dismiss();
            } else if (v == item2View) {
                listener.onItem2Clicked(currentPkg);
                dismiss();
            } else if (v == item3View) {
                listener.onItem3Clicked(currentPkg);
                dismiss();
            } else if (v == notifyLayout) {
                selected = !selected;
                notifyIcon.setImageResource(selected ? R.drawable.game_launcher_extent_app_selected : R.drawable.game_launcher_extent_app_unselected);
                listener.onNotifyToggled(selected);
            }

        }
    }

    public interface ActionListener {
        void onItem1Clicked(String currentPkg);

        void onItem2Clicked(String currentPkg);

        void onItem3Clicked(String currentPkg);

        void bindItems(String currentPkg, TextView item1, TextView item2, TextView item3);

        void onNotifyToggled(boolean selected);
    }
}
