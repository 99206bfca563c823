/*
 * Splash screen that starts a sandboxed app for one virtual user, together with the static entry
 * point that decides whether such a screen is needed. launchByPackage resolves the package's
 * launch intent and passes it to launchResolvedApp. That method launches directly when the process
 * starts and the app checker approves; otherwise it starts this activity with the user, package,
 * activity info and optional intent as extras. onCreate reads those extras, applies the target
 * activity's fullscreen setting, shows the label, schedules a failure dialog and, after 500 ms,
 * runs launchRunnable on a new thread to prepare and launch the app.
 */
package com.belradex.sandbox.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvabex.dualapp.ProcessNameResolver;
import com.melvabex.dualapp.VirtualPackageManager;
import com.belradex.sandbox.SandboxAppManager;
import com.melvabex.dualapp.SettingsStore;
import com.melvabex.sandbox.r.com.android.internal.R_ALT;
import com.melvabex.sandbox.s.service.SandboxServiceClient;
import com.melvabex.sandbox.s.service.SandboxAppChecker;
import com.melvabex.sandbox.s.service.SandboxServiceApi;
import com.melvabex.tracker.R;
import com.belradex.sandbox.utils.AppLabelLoader;

import java.util.HashSet;
import java.util.Set;

public class LauncherActivity extends Activity implements Handler.Callback {
	private Handler handler = new Handler( this );
	private CharSequence appLabel;
	private ActivityInfo activityInfo;
	private String packageName;
	private PackageInfo packageInfo;
	AlertDialog failureDialog;
	/**
	 * Loaded from and saved back to the SettingsStore key launched_package_set; it decides whether
	 * the long or short failure timeout applies.
	 */
	private Set<String> launchedPackages;
	private int userId;
	/**
	 * Optional intent taken from the extras. When it is null, launchRunnable launches by package
	 * name instead.
	 */
	private Intent launchIntent = null;

	private ImageView iconView;
	private TextView labelView;

	private void prepareLaunch() {
		SandboxServiceClient.get( this ).getApi().prepareApp( userId, packageName );
	}

	/**
	 * Runs on the thread started from onCreate, so the prepareApp call does not block the main
	 * thread. The launch then uses launchIntent when present and the package name otherwise.
	 */
	private Runnable launchRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			handler.sendEmptyMessageDelayed( 1, 100 );
			prepareLaunch();
			handler.removeMessages( 1 );
			handler.sendEmptyMessage( 2 );
			SandboxServiceClient client = SandboxServiceClient.get( LauncherActivity.this );
			if ( launchIntent != null ) {
				client.launchIntent( userId , launchIntent );
			} else {
				client.launchPackage( userId , packageName );
			}
			overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
		}
	};

	/**
	 * Posted from onCreate with a 60 s or 15 s delay and removed in onDestroy. Any exception while
	 * building or showing the dialog is swallowed.
	 */
	private Runnable errorRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				failureDialog = new AlertDialog.Builder( LauncherActivity.this ).setCancelable( false ).
					setMessage( "应用启动失败" ).
					setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog , int which ) {
							// Each of the two buttons releases the service client and then
							// finishes the activity.
							SandboxServiceClient.get( LauncherActivity.this ).release();
							finish();
						}
					}).setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog , int which ) {
							SandboxServiceClient.get( LauncherActivity.this ).release();
							finish();
						}
					}).show();
			} catch ( Exception ignored ) {
			}
		}
	};

	private static void launchResolvedApp(Context context, int userId, Intent launchIntent, ResolveInfo info, String processName, String packageName, boolean fromIntent) {
		SandboxServiceClient client = SandboxServiceClient.get(context);
		SandboxServiceApi api = client.getApi();

		// A locked package only gets a toast; no process is started.
		if ( api.isLocked(packageName) ) {
			Toast.makeText(context, "isLockedPackage:" + packageName, Toast.LENGTH_SHORT).show();
			return;
		}
		// The process name is the package name when info or its activityInfo is null. Otherwise it
		// is resolved from the activity's process name and package name.
		boolean ok = client.startProcess( userId, packageName, info == null || info.activityInfo == null ? packageName : ProcessNameResolver.resolve( info.activityInfo.processName, info.activityInfo.packageName ) );
        // A process that started still counts as a failure when the checker reports the app
        // unavailable for this user.
        if (ok && !SandboxAppChecker.get(context.getApplicationContext()).isAvailable(userId, packageName)) {
			ok = false;
		}
		if (ok) {
			client.markLaunching(userId, packageName);
			if (fromIntent) {
				client.launchIntent(userId, launchIntent);
			} else {
				client.launchPackage(userId, packageName);
			}
		} else if ( info != null && info.activityInfo != null ) {
			// Fallback path: when the resolved entry has a targetActivity, that target is resolved
			// instead. An explicit launchIntent is also pointed at the target.
			if ( info.activityInfo.targetActivity != null ) {
				ComponentName componentName = new ComponentName( info.activityInfo.packageName, info.activityInfo.targetActivity );
				info = api.resolveIntent( userId, new Intent().setComponent( componentName ), 0 );
				if ( launchIntent.getComponent() != null ) {
					launchIntent.setComponent( componentName );
				}
			}
			// If re-resolving returns null, nothing is launched and no screen is shown.
			if ( info != null ) {
				// The extras carry the user, package, activity info and, for intent launches, the
				// intent. onCreate finishes at once if the user, package or activity info is
				// absent.
				Intent intent = new Intent( context, LauncherActivity.class );
				intent.putExtra( "com.melvabex.sandbox.uid", userId );
				intent.putExtra( "com.melvabex.sandbox.package", packageName );
				intent.putExtra( "com.melvabex.sandbox.activity_info", info.activityInfo );
				if ( fromIntent ) {
					intent.putExtra( "com.melvabex.sandbox.launchintent", launchIntent );
				}
				context.startActivity( intent );
			}
		}
	}

	public static void launchByPackage(Context context, int userId, String packageName, String defalutTheme)
	{
		SandboxServiceApi api = SandboxServiceClient.get( context ).getApi();
		VirtualPackageManager pm = new VirtualPackageManager(context);
		// Nothing happens when the sandbox has no launch intent for the package or the service
		// cannot resolve it.
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			ResolveInfo resolveInfo = api.resolveIntent(userId, intent, 0);
			if (resolveInfo != null) {
				launchResolvedApp(context, userId, intent, resolveInfo, defalutTheme, packageName, false);
			}
		}
	}

	@Override
	public boolean handleMessage( Message msg )
	{
		switch ( msg.what ) {
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		try {
			Intent intent = getIntent();
			userId = intent.getIntExtra( "com.melvabex.sandbox.uid", -1 );
			packageName = intent.getStringExtra( "com.melvabex.sandbox.package" );
			activityInfo = intent.getParcelableExtra( "com.melvabex.sandbox.activity_info" );
			launchIntent = intent.getParcelableExtra( "com.melvabex.sandbox.launchintent" );
			// -1 is the default when the uid extra is absent, so a missing uid also ends the
			// activity here.
			if ( userId < 0 || TextUtils.isEmpty( packageName ) || activityInfo == null) {
				finish();
				return;
			}
			packageInfo = SandboxAppManager.getInstalledPackageInfo( this, packageName );
			// With no package info, appLabel stays null and the label view is left empty.
			if ( packageInfo != null ) {
							appLabel = AppLabelLoader.load( this, packageInfo );
			}
			ComponentName componentName = new ComponentName( activityInfo.packageName, activityInfo.name );
			VirtualPackageManager pm = new VirtualPackageManager( this );
			// The target activity's own theme, read through its resources, decides whether this
			// screen is fullscreen. requestWindowFeature has to run before setContentView.
			Resources res = pm.getResourcesForActivity( componentName );
			Resources.Theme theme = res.newTheme();
			theme.applyStyle( activityInfo.getThemeResource(), true );
			TypedArray arr = theme.obtainStyledAttributes( R_ALT.styleable.Window.get() );
			boolean fullscreen = arr.getBoolean( R_ALT.styleable.Window_windowFullscreen.get(), false );
			arr.recycle();
			if ( fullscreen ) {
				requestWindowFeature( Window.FEATURE_NO_TITLE );
				getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
			}

			setContentView( R.layout.activity_middleware);

			iconView = (ImageView) findViewById(R.id.icon);
			labelView = (TextView) findViewById(R.id.tv_name);
			labelView.setText( appLabel );
			launchedPackages = SettingsStore.getInstance().getSet( "launched_package_set" );
			if ( launchedPackages == null ) {
				launchedPackages = new HashSet<>();
			}
			// A package seen for the first time is added to the set and saved, so only its first
			// launch gets the longer wait.
			boolean firstTime = true;
			if ( launchedPackages.contains(packageName) ) {
				firstTime = false;
			} else {
				launchedPackages.add(packageName);
				SettingsStore.getInstance().putSet( "launched_package_set", launchedPackages );
			}
			// Example: on a first launch the failure dialog appears after 60,000 ms, and on a
			// later one after 15,000 ms, unless the activity is destroyed first.
			handler.postDelayed( errorRunnable, firstTime ? 60000 : 15000 );
		} catch ( Exception e ) {
			e.printStackTrace();
			finish();
			return;
		}
		// The launch starts 500 ms after setup, on a new thread rather than on the handler's
		// thread.
		handler.postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				new Thread( launchRunnable ).start();
			}
		} , 500 );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending failure dialog so it cannot appear after the activity is destroyed.
		handler.removeCallbacks( errorRunnable );
		if ( failureDialog != null ) {
			failureDialog.dismiss();
			failureDialog = null;
		}
		if (iconView != null) {
			iconView.clearAnimation();
		}
	}

	@Override
	protected void onPause() {
		// The dialog is kept, to be shown again in onResume.
		if (failureDialog != null) {
			failureDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (failureDialog != null) {
			// Shows again the dialog that onPause dismissed.
			failureDialog.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
