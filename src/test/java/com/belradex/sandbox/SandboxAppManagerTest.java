package com.belradex.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SandboxAppManagerTest {
    private static final String PKG = "com.example.game";

    private static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void installsAHostAppClearsItsDataAndRemovesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.sourceDir = "/data/app/" + PKG + "/base.apk";
        shadowOf(context.getPackageManager()).installPackage(info);

        assertEquals(-3, SandboxAppManager.installApp(context, 0, "com.example.absent"));
        assertEquals(0, SandboxAppManager.installApp(context, 0, PKG));
        assertTrue(SandboxAppManager.isInstalled(context, 0, PKG));
        assertNotNull(SandboxAppManager.getInstalledPackageInfo(context, PKG));

        // Clearing the data reinstalls the app and reports the bytes its box data folder held.
        File data = new File(context.getFilesDir().getParentFile(), "sandbox/data/user/0/" + PKG);
        write(new File(data, "files/save.dat"), 1000);
        write(new File(data, "shared_prefs/game.xml"), 24);
        assertEquals(1024, SandboxAppManager.measureInstallTime(context, 0, PKG));
        assertTrue(SandboxAppManager.isInstalled(context, 0, PKG));
        assertFalse(data.exists());

        write(new File(data, "files/save.dat"), 10);
        assertEquals(0, SandboxAppManager.upgradeApp(context, 0, PKG));
        assertFalse(SandboxAppManager.isInstalled(context, 0, PKG));
        assertNull(SandboxAppManager.getInstalledPackageInfo(context, PKG));
        assertFalse(data.exists());
    }
}
