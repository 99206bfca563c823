/*
 * Screen measurements in pixels: the display width from the activity's resources, and dp converted
 * through NetworkUtils.dpToPx, truncated to int.
 */
package com.melvabex.dualapp.widgets.ime;

import android.app.Activity;
import android.content.Context;

import com.melvabex.dualapp.NetworkUtils;

public class DisplayUtils {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) NetworkUtils.dpToPx(context, dp);
    }
}
