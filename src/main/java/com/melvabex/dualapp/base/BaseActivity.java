/*
 * Base activity that ties each screen to a page name taken from its RoutePath annotation and
 * reports page start and end to AdEventReporter on resume and pause. It also offers a shared
 * loading dialog and an optional ImmersionBar status bar setup. The annotation is read in
 * onCreate, so pageName is set before any lifecycle report uses it. The dialog and the
 * ImmersionBar instance are both cleaned up in onDestroy.
 */
package com.melvabex.dualapp.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.gyf.barlibrary.ImmersionBar;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.AdEventReporter;

public class BaseActivity extends AppCompatActivity {

    /**
     * One loading dialog per activity. A new one is built whenever showing is requested while none
     * is currently showing.
     */
    private Dialog loadingDialog;
    protected String pageName;
    /**
     * Created lazily by setStatusBarColor and released in onDestroy when present.
     */
    protected ImmersionBar immersionBar;

    private void initImmersionBar() {
        if (null == immersionBar){
            immersionBar = ImmersionBar.with(this);
        }
    }

    public void setStatusBarColor(int color){
        initImmersionBar();
        // Fits content below the status bar using the given color and asks for dark status bar
        // icons.
        immersionBar.fitsSystemWindows(true, color).statusBarDarkFont(true, 0.2f).init();
    }


    protected void reportPageSuccess(String reason) {
        AdEventReporter.trackPageParam("page_success", pageName, reason);
    }

    @SuppressLint("NewApi")
    public void showLoadingDialog() {

        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes HOME and SEARCH so the dialog ignores them; any other key, back
                // included, gets the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        try {
            // A call while the dialog is already showing does nothing, so repeated calls never
            // stack dialogs.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    loadingDialog = new AlertDialog.Builder(this).create();
                } else {
                    loadingDialog = new AlertDialog.Builder(this, R.style.loadDialog).create();
                }
                WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
                layoutParams.alpha = 0.8f;
                loadingDialog.getWindow().setAttributes(layoutParams);
                loadingDialog.setOnKeyListener(keyListener);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
                // The content view is set after show(), because AlertDialog installs its own
                // layout when first shown and would replace one set earlier.
                loadingDialog.setContentView(R.layout.common_loading_process_dialog_color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoadingDialog() {
        try {
            // Does nothing when no dialog exists or it is already hidden; errors are printed, not
            // thrown.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context getContext2() {
        return this;
    }

    public void showLoading() {
        showLoadingDialog();
    }


    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass must carry RoutePath with a non-empty path, otherwise creation fails.
        // pageName feeds every page report.
        RoutePath classInfo = this.getClass().getAnnotation(RoutePath.class);
        if(classInfo !=null && !TextUtils.isEmpty(classInfo.path())){
            pageName =classInfo.path();
        }else{
            throw new RuntimeException("Class name not found");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loading dialog still showing would outlive the activity's window.
        dismissLoadingDialog();
        if (null!=immersionBar)
        immersionBar.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdEventReporter.trackPage("page_end", pageName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdEventReporter.trackPage("page_start",pageName);
    }
}
