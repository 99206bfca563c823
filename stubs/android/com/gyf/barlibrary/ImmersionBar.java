// Stand-in for the status-bar library: colours the activity's status bar through its window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

public class ImmersionBar {
    private Activity activity;
    private int colorRes;
    private boolean darkFont;
    private float alpha;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /**
     * The colour resource the status bar takes when enabled.
     */
    public ImmersionBar fitsSystemWindows(boolean enabled, int colorRes) {
        this.colorRes = enabled ? colorRes : 0;
        return this;
    }

    /**
     * Dark status bar icons; where the system can't draw them, the colour is darkened by alpha.
     */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        this.darkFont = darkFont;
        this.alpha = alpha;
        return this;
    }

    public void init() {
        if (activity == null || colorRes == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int color = ContextCompat.getColor(activity, colorRes);
        View decor = activity.getWindow().getDecorView();
        if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (darkFont) {
            color = Color.rgb((int) (Color.red(color) * (1 - alpha)), (int) (Color.green(color) * (1 - alpha)),
                    (int) (Color.blue(color) * (1 - alpha)));
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public void destroy() {
        activity = null;
    }
}
