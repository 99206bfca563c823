package com.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.download.task.DownloadListener2;
import com.download.view.DownloadButton;
import com.melvabex.dualapp.DownloadDao;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.install.DummyInstallActivity;
import com.melvabex.dualapp.server.BackendServer;
import com.melvabex.dualapp.server.SeedApks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadButtonTest {
    private static final String PKG = "com.example.notepad";
    private File seed;
    private BackendServer server;
    private final MyApp app = MyApp.getApp();
    private final List<String> events = new ArrayList<>();

    /** Listeners hear of a task on the main looper: run it until the condition holds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void startServer() throws Exception {
        seed = SeedApks.seedDir();
        server = new BackendServer(seed);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private DownloadButton button(String id, String url) {
        DownloadButton button = new DownloadButton(app, null);
        button.setDownloadInfo(id, "记事本", 2, url, "{}", () -> events.add("install"));
        button.setDownloaderListener(new DownloadListener2() {
            @Override
            public void update(com.download.task.DownloadTask task, long total, long downloaded) {
                events.add("update");
            }

            @Override
            public void onPause(com.download.task.DownloadTask task) {
                events.add("pause");
            }

            @Override
            public void onComplete(com.download.task.DownloadTask task, String path) {
                events.add("complete");
            }

            @Override
            public void onFail(com.download.task.DownloadTask task, int errorCode, String errorMsg) {
                events.add("fail " + errorCode);
            }
        });
        return button;
    }

    @Test
    public void downloadsPausesResumesForTheRestAndDeletes() throws Exception {
        DownloadButton button = button(PKG, server.fileUrl(PKG + ".apk"));
        assertEquals("下载", button.getText().toString());
        button.performClick();

        // Hold the worker after its first bytes are written, pause from the button, then let go.
        DownloadTask task = DownloadManager.getInstance().activeTasks.get(DownloadManager.getInstance().activeTasks.size() - 1);
        CountDownLatch reached = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Observer hold = (observable, status) -> {
            if (task.status == 3 && reached.getCount() > 0) {
                reached.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        task.addObserver(hold);
        idleUntil(() -> reached.getCount() == 0);
        assertEquals("暂停", button.getText().toString());
        button.performClick();
        release.countDown();
        idleUntil(() -> events.contains("pause") && !task.isRunning());
        long saved = task.getDownloadedSize();
        byte[] apk = Files.readAllBytes(new File(seed, "files/" + PKG + ".apk").toPath());
        assertTrue(saved > 0 && saved < apk.length);
        assertEquals(4, DownloadDao.queryTask(app, PKG).getStatus());
        assertEquals("继续", button.getText().toString());

        // The resumed request asks for the rest; a whole body written at the offset would not match.
        // Progress is reported at most every 500 ms, so the resumed run reports its first bytes.
        Thread.sleep(600);
        button.performClick();
        idleUntil(() -> events.contains("complete"));
        assertTrue(events.contains("update"));
        com.download.task.DownloadTask row = DownloadDao.queryTask(app, PKG);
        assertEquals(5, row.getStatus());
        assertEquals(apk.length, row.getTotalSize());
        File file = new File(row.getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // A finished APK goes to the installer; the button now installs through its callback.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(DummyInstallActivity.class.getName(), installer.getComponent().getClassName());
        assertEquals(file.getPath(), installer.getStringExtra("filePath"));
        assertEquals("安装", button.getText().toString());
        button.performClick();
        assertTrue(events.contains("install"));

        assertTrue(DownloadManager.getInstance().deleteTask(PKG));
        assertNull(DownloadDao.queryTask(app, PKG));
        assertFalse(file.exists());
    }

    @Test
    public void aDownloadFromAServerThatIsGoneFails() throws Exception {
        String url = server.fileUrl("com.example.notepad.apk");
        server.stop();
        DownloadButton button = button("com.example.gone", url);
        button.performClick();
        idleUntil(() -> events.contains("fail 14"));
        assertEquals(7, DownloadDao.queryTask(app, "com.example.gone").getStatus());
        assertEquals("重试", button.getText().toString());
        server.start();
    }

    @Test
    public void aDownloadOfAFileTheServerDoesNotHoldFails() throws Exception {
        DownloadButton button = button("com.example.missing", server.fileUrl("com.example.missing.apk"));
        button.performClick();
        idleUntil(() -> events.contains("fail 3"));
        assertEquals(7, DownloadDao.queryTask(app, "com.example.missing").getStatus());
        assertEquals("重试", button.getText().toString());
    }
}
