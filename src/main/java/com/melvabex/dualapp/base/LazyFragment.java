/*
 * Fragment base that reports page visibility rather than lifecycle. When the
 * VisibilityAwareFragment callback says the fragment became visible, it calls the subclass's
 * onPageShow and reports page_start; on hiding, it calls onPageHide and reports page_end. Like
 * BaseActivity, it reads its page name from the RoutePath annotation in onCreate and offers the
 * same loading dialog, built on the host activity.
 */
package com.melvabex.dualapp.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.AdEventReporter;
import com.melvabex.dualapp.VisibilityAwareFragment;

/**
 * lazyload fragment
 * 
 */
public abstract class LazyFragment extends VisibilityAwareFragment {

	/**
	 * 显示界面
	 */
	public abstract void onPageShow();

	/**
	 * Set in onCreate from RoutePath and used as the page name in every report.
	 */
	public String pageName;

	protected void reportPageSuccess(String reason) {
		AdEventReporter.trackPageParam("page_success", pageName, reason);
	}

	@Override
	public void onVisibilityChangedEx(boolean visible, boolean firstTime) {
		if (visible) {
			onPageShow();
			AdEventReporter.trackPage("page_start", pageName);
		} else {
			onPageHide();
			AdEventReporter.trackPage("page_end", pageName);
		}
	}

	/**
	 * Optional hook, empty by default, called just before page_end is reported.
	 */
	public void onPageHide() {
	}

	/**
	 * Reused only while it is still showing; otherwise showLoadingDialog builds a new dialog on
	 * getActivity().
	 */
	Dialog loadingDialog;
	@SuppressLint("NewApi")
	public void showLoadingDialog() {

		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};

		try {
			if (loadingDialog == null || !loadingDialog.isShowing()) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					loadingDialog = new AlertDialog.Builder(getActivity()).create();
				} else {
					loadingDialog = new AlertDialog.Builder(getActivity(),R.style.loadDialog).create();
				}
				WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
				layoutParams.alpha = 0.8f;
				loadingDialog.getWindow().setAttributes(layoutParams);
				loadingDialog.setOnKeyListener(keyListener);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
				// Set after show(), as in BaseActivity, because AlertDialog lays out its own
				// content when first shown.
				loadingDialog.setContentView(R.layout.common_loading_process_dialog_color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissLoadingDialog() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RoutePath classInfo = this.getClass().getAnnotation(RoutePath.class);
		// A subclass without a non-empty RoutePath path fails here with a RuntimeException.
		if (classInfo != null && !TextUtils.isEmpty(classInfo.path())) {
			pageName = classInfo.path();
		} else {
			throw new RuntimeException("Class name not found");
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
