/*
 * Checks that the path names an existing file, shows a toast if not, and otherwise starts
 * DummyInstallActivity with the path in its filePath extra.
 */
package com.melvabex.dualapp.install;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melvabex.dualapp.utils.ToastUtils;

import java.io.File;

/**
 * 安装入口帮助类
 */

public class InstallLauncher {
    public static void launchInstall(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            ToastUtils.show("安装路径不存在");
            return;
        }
        Intent it = new Intent(context, DummyInstallActivity.class);
        it.putExtra("filePath", filePath);
        // NEW_TASK lets a non-Activity context start the activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }
}
