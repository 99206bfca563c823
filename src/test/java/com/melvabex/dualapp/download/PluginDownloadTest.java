package com.melvabex.dualapp.download;

import static com.download.DownloadButtonTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.belradex.sandbox.SandboxAppManager;
import com.melvabex.dualapp.LocalPackageRegistry;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;
import com.melvabex.dualapp.server.BackendServer;
import com.melvabex.dualapp.server.SeedApks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginDownloadTest {
    private static final String GAME = "com.example.game";

    @Test
    public void aFinishedPluginIsRecordedForItsApp() throws Exception {
        MyApp app = MyApp.getApp();
        // The game is on the device and in the box, as adding it from the home screen leaves it.
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        game.applicationInfo.sourceDir = "/data/app/" + GAME + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(game);
        assertEquals(0, SandboxAppManager.installApp(app, 0, GAME));
        LocalPackageRegistry.savePackage(new LocalPackageInfo(GAME, System.currentTimeMillis()));

        File seed = SeedApks.seedDir();
        SeedApks.build(new File(seed, "files/speed.apk"), "com.example.speed", 3);
        BackendServer server = new BackendServer(seed);
        server.start();
        try {
            DownloadHelper.enqueueTask(server.fileUrl("speed.apk"), GAME, "变速器", "示例游戏", 3, "42", 1, false,
                    "示例作者", 0, 0, 0, 1, 2, "加速游戏", Arrays.asList("http://127.0.0.1/a.png"));
            idleUntil(() -> LocalPackageRegistry.getPluginInfo(GAME, "com.example.speed") != null);
        } finally {
            server.stop();
        }

        LocalPluginInfo plugin = LocalPackageRegistry.getPluginInfo(GAME, "com.example.speed");
        assertEquals("42", plugin.getPluginId());
        assertEquals(3, plugin.getPluginVercode());
        assertEquals(DownloadHelper.getTask("42").getPath(), plugin.getPluginFilePath());
        assertEquals(Arrays.asList("http://127.0.0.1/a.png"), plugin.getImages());
    }
}
