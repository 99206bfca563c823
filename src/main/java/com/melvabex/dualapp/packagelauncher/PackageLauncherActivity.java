package com.melvabex.dualapp.packagelauncher;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belradex.sandbox.SandboxAppManager;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;

/**
 * 应用页：显示双开空间里的一个应用，并在空间里启动它
 */
@RoutePath(path = "PackageLauncherActivity")
public class PackageLauncherActivity extends BaseActivity implements View.OnClickListener {
    private LocalPackageInfo localPackageInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localPackageInfo = (LocalPackageInfo) getIntent().getSerializableExtra("local_package_info_tag");
        PackageInfo packageInfo = localPackageInfo == null ? null
                : SandboxAppManager.getInstalledPackageInfo(this, localPackageInfo.getPackageName());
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
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_back) {
            finish();
        } else if (v.getId() == R.id.tv_launch) {
            SandboxAppManager.openHome(this, MyApp.getApp().getCurrentVUid(), localPackageInfo.getPackageName());
        }
    }
}
