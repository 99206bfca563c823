/*
 * Opens the system package viewer for the archive named by the filePath extra and closes itself
 * once that viewer returns. onCreate starts the viewer with a fixed request code, and
 * onActivityResult acts only when that same code comes back, whatever the result code.
 */
package com.melvabex.dualapp.install;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * 安装器
 */
public class DummyInstallActivity extends Activity {
    private String filePath;
    private String packageName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2457) {
            switch (resultCode) {
                case RESULT_FIRST_USER:
                    if (data != null && data.hasExtra(Intent.EXTRA_INSTALL_RESULT)) {
                        int result = data.getIntExtra(Intent.EXTRA_INSTALL_RESULT, 0);
                    }
                    break;
                default:
                    break;
            }
            // finish runs for every result code under this request code, so the activity does not
            // stay open after the viewer returns.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra("filePath");
        packageName = getIntent().getStringExtra("pkgName");
        File file = new File(filePath);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri data = Uri.fromFile(file);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivityForResult(intent, 2457);
    }
}
