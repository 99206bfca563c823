/*
 * Shows a caller's view as a dialog with no title and a transparent window background, so only the
 * view itself is drawn. The four-argument form shows the dialog first, then resizes its window
 * from dp to pixels through NetworkUtils.dpToPx.
 */
package com.melvabex.dualapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melvabex.dualapp.NetworkUtils;

/**
 * Builds and shows a dialog holding the caller's view.
 */
public class DialogUtils {

    public static Dialog createDialog(View view, Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is already showing on return; callers keep the result so they can dismiss it.
        dialog.show();
        return dialog;
    }

    /**
     * Width and height are in dp.
     */
    public static Dialog createDialog(View view, Activity activity, float width, float height) {
        Dialog dialog = createDialog(view, activity);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) NetworkUtils.dpToPx(activity, width);
        params.height = (int) NetworkUtils.dpToPx(activity, height);
        dialog.getWindow().setAttributes(params);
        return dialog;
    }
}
