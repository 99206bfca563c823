package com.melvabex.dualapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.mine.activity.TaskListActivity;
import com.melvabex.dualapp.packagelauncher.PackageAddActivity;

/**
 * 首页：双开空间里的应用
 */
@RoutePath(path = "MainActivity")
public class MainActivity extends BaseActivity implements ReloadListener {
    private static final int REQUEST_ADD_APPS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);
        // A fragment restored by the manager needs its callback again before it is shown.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_package_launcher);
        PackageLauncherFragment launcherFragment = restored instanceof PackageLauncherFragment
                ? (PackageLauncherFragment) restored : new PackageLauncherFragment();
        launcherFragment.setCallback(this);
        if (restored == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_package_launcher, launcherFragment).commit();
        }
        findViewById(R.id.tv_add_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, PackageAddActivity.class), REQUEST_ADD_APPS);
            }
        });
        findViewById(R.id.tv_main_tasks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, TaskListActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_APPS) {
            reload();
        }
    }

    /**
     * The box is empty: the grid shows its empty state, and nothing else on this page depends on it.
     */
    @Override
    public void reload() {
    }
}
