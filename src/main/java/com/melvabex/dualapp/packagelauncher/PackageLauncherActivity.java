/*
 * Page for one app in the box. onCreate reads the LocalPackageInfo from the intent, confirms the
 * app is installed in the box and shows its icon and label. It then adds two fragments into one
 * container, the local extensions and the store's list, and the tabs switch between them with show
 * and hide. The user's chosen plugin and scripts are written back to LocalPackageRegistry on every
 * pause and before each launch. launch clears the box's plugins for the app, installs the chosen
 * downloaded plugin file if there is one, and opens the app for the current virtual user.
 */
package com.melvabex.dualapp.packagelauncher;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belradex.sandbox.SandboxAppManager;
import com.melvabex.dualapp.LocalPackageRegistry;
import com.melvabex.dualapp.MoreExtensionFragment;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.PackageLauncherLocalExtensionFragment;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;
import com.melvabex.dualapp.sandbox.beans.LocalScriptInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 应用页：显示双开空间里的一个应用和它的小程序（本地的、商店里更多的），并带着选中的插件在空间里启动它
 */
@RoutePath(path = "PackageLauncherActivity")
public class PackageLauncherActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the intent extra; when it is null, onCreate finishes at once.
     */
    private LocalPackageInfo localPackageInfo;
    /**
     * Null when onCreate finished early, which is why onPause checks it before saving.
     */
    private PackageLauncherLocalExtensionFragment localFragment;
    private MoreExtensionFragment moreFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The two fragments take their data by constructor, so none is re-created from saved state.
        super.onCreate(null);
        // The extra's key must match the one the opening code uses; a missing extra gives null.
        localPackageInfo = (LocalPackageInfo) getIntent().getSerializableExtra("local_package_info_tag");
        PackageInfo packageInfo = localPackageInfo == null ? null
                : SandboxAppManager.getInstalledPackageInfo(this, localPackageInfo.getPackageName());
        // Either no record was passed or the app is not installed in the box, so there is nothing
        // to show.
        if (packageInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.package_launcher_activity_layout);
        PackageManager pm = getPackageManager();
        ((ImageView) findViewById(R.id.iv_app_icon)).setImageDrawable(pm.getApplicationIcon(packageInfo.applicationInfo));
        ((TextView) findViewById(R.id.tv_app_name)).setText(pm.getApplicationLabel(packageInfo.applicationInfo));
        findViewById(R.id.iv_title_back).setOnClickListener(this);
        findViewById(R.id.tv_launch).setOnClickListener(this);
        findViewById(R.id.tv_tab_local).setOnClickListener(this);
        findViewById(R.id.tv_tab_more).setOnClickListener(this);
        localFragment = new PackageLauncherLocalExtensionFragment(packageInfo);
        // The store is asked for the extensions of the app's version.
        moreFragment = new MoreExtensionFragment(localPackageInfo, packageInfo.packageName, packageInfo.versionCode,
                new ArrayList<Integer>());
        // Both fragments share fl_extensions and stay added, so each keeps its state across tab
        // switches; showTab only changes which one is visible.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_extensions, localFragment)
                .add(R.id.fl_extensions, moreFragment).commit();
        showTab(true);
    }

    /**
     * True shows the local fragment and selects its tab, false shows the store's; after the commit
     * exactly one of the two is visible.
     */
    private void showTab(boolean local) {
        getSupportFragmentManager().beginTransaction().show(local ? localFragment : moreFragment)
                .hide(local ? moreFragment : localFragment).commit();
        findViewById(R.id.tv_tab_local).setSelected(local);
        findViewById(R.id.tv_tab_more).setSelected(!local);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_back) {
            finish();
        } else if (v.getId() == R.id.tv_tab_local || v.getId() == R.id.tv_tab_more) {
            showTab(v.getId() == R.id.tv_tab_local);
        } else if (v.getId() == R.id.tv_launch) {
            launch();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving needs localFragment, which is null when onCreate returned early.
        if (localFragment != null) {
            saveSelection();
        }
    }

    /**
     * Keeps the chosen plugin and scripts on the app's record, to be chosen again when the page is
     * opened next.
     */
    private void saveSelection() {
        LocalPackageInfo record = LocalPackageRegistry.getPackage(localPackageInfo.getPackageName());
        // With no registry record or no loaded script list there is nothing to save, so the stored
        // choice stays as it was.
        if (record == null || localFragment.getScripts() == null) {
            return;
        }
        LocalPluginInfo plugin = localFragment.getSelectedPlugin();
        Set<String> scriptIds = new HashSet<>();
        for (LocalScriptInfo script : localFragment.getScripts()) {
            scriptIds.add(script.getId());
        }
        // Type 4 is the none choice and is kept as a null plugin id.
        record.setInstalledPluginId(plugin.getType() == 4 ? null : plugin.getPluginId());
        // The ids of the whole script list replace the earlier set; an empty list stores an empty
        // set.
        record.setSelectScriptIds(scriptIds);
        LocalPackageRegistry.replacePackage(record);
    }

    /**
     * Puts the chosen plugin file (a downloaded one, type 2) into the box in place of any other and
     * starts the app there.
     */
    private void launch() {
        // Saving first keeps the stored choice in step with what is launched.
        saveSelection();
        String pkg = localPackageInfo.getPackageName();
        // The plugin calls and openHome all act for this virtual user id.
        int userId = MyApp.getApp().getCurrentVUid();
        LocalPluginInfo plugin = localFragment.getSelectedPlugin();
        // Every plugin is removed first so that only the chosen one is present; for types 3 and 4
        // the app starts with no plugin installed from a file.
        SandboxAppManager.uninstallAllPlugins(this, userId, pkg);
        if (plugin.getType() == 2) {
            SandboxAppManager.installPluginFromFile(this, userId, pkg, new File(plugin.getPluginFilePath()));
        }
        SandboxAppManager.openHome(this, userId, pkg);
    }
}
