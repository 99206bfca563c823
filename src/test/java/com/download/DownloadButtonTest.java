/*
 * Drives DownloadButton end to end under Robolectric against a local BackendServer that serves
 * seed APKs. Each test builds a button whose listener appends event names to a shared list, clicks
 * it, then pumps the main looper with idleUntil until the expected events or task states appear,
 * since listeners are called there. Tests that need the worker stopped mid-file attach an observer
 * through holdAtFirstBytes, which holds the notifying thread after the first write until the
 * returned latch is released. The server is started before and stopped after each test, so tests
 * that stop it themselves start it again at the end.
 */
package com.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadButtonTest {
    private static final String PKG = "com.example.notepad";
    private File seed;
    private BackendServer server;
    private final MyApp app = MyApp.getApp();
    /**
     * Filled by the listener and the install callback when the main looper is idled from the test
     * thread, and read by the idleUntil conditions.
     */
    private final List<String> events = new ArrayList<>();

    /** Listeners hear of a task on the main looper: run it until the condition holds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep, about ten seconds plus idling time; the sleep
        // gives the download thread time to progress between idles.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more so a condition that never held fails the test instead of returning
        // quietly.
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
        // The install callback only logs "install", so a test can tell that a click on a finished
        // download called it.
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
                // The error code is part of the event text so tests can wait for one particular
                // failure, such as "fail 14".
                events.add("fail " + errorCode);
            }
        });
        return button;
    }

    @Test
    public void downloadsPausesResumesForTheRestAndDeletes() throws Exception {
        DownloadButton button = button(PKG, server.fileUrl(PKG + ".apk"));
        // A new task starts with the label 下载.
        assertEquals("下载", button.getText().toString());
        button.performClick();

        // Hold the worker after its first bytes are written, pause from the button, then let go.
        DownloadTask task = lastTask();
        // The observer is added after the click, so it catches the first status-3 notification it
        // sees; what matters below is that fewer bytes than the whole file were saved.
        CountDownLatch release = holdAtFirstBytes(task);
        assertEquals("暂停", button.getText().toString());
        // This click arrives while the worker is held, so the pause is recorded before any more
        // bytes are written.
        button.performClick();
        release.countDown();
        // Waits for both the pause event and the worker to stop, so getDownloadedSize is final
        // when read.
        idleUntil(() -> events.contains("pause") && !task.isRunning());
        long saved = task.getDownloadedSize();
        byte[] apk = Files.readAllBytes(new File(seed, "files/" + PKG + ".apk").toPath());
        // Strictly between zero and the file length proves the file was left part-written, which
        // the resume then has to finish.
        assertTrue(saved > 0 && saved < apk.length);
        // 4 is the status the stored row must hold after a pause; the later checks expect 5 after
        // completion and 7 after a failure.
        assertEquals(4, DownloadDao.queryTask(app, PKG).getStatus());
        assertEquals("继续", button.getText().toString());

        // The resumed request asks for the rest; a whole body written at the offset would not match.
        // Progress is reported at most every 500 ms, so the resumed run reports its first bytes.
        Thread.sleep(600);
        // Resumes from the saved offset; the checks below read the stored row, not the task
        // object.
        button.performClick();
        idleUntil(() -> events.contains("complete"));
        assertTrue(events.contains("update"));
        com.download.task.DownloadTask row = DownloadDao.queryTask(app, PKG);
        assertEquals(5, row.getStatus());
        assertEquals(apk.length, row.getTotalSize());
        File file = new File(row.getPath());
        // Byte equality with the seed file shows only the remaining range was fetched; a whole
        // body written at the saved offset would leave a longer file.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // A finished APK goes to the installer; the button now installs through its callback.
        Intent installer = shadowOf(app).getNextStartedActivity();
        // Finishing the download starts DummyInstallActivity itself, carrying the saved path as
        // filePath.
        assertEquals(DummyInstallActivity.class.getName(), installer.getComponent().getClassName());
        assertEquals(file.getPath(), installer.getStringExtra("filePath"));
        assertEquals("安装", button.getText().toString());
        // With the label 安装, a click calls the install callback given in button() instead of
        // starting another download.
        button.performClick();
        assertTrue(events.contains("install"));

        // Deleting a finished task removes both its database row and the downloaded file.
        assertTrue(DownloadManager.getInstance().deleteTask(PKG));
        assertNull(DownloadDao.queryTask(app, PKG));
        assertFalse(file.exists());
    }

    @Test
    public void aDownloadFromAServerThatIsGoneFails() throws Exception {
        // The URL is taken while the server runs, so it points at a port that is closed once the
        // server stops.
        String url = server.fileUrl("com.example.notepad.apk");
        server.stop();
        DownloadButton button = button("com.example.gone", url);
        button.performClick();
        // A connection to the stopped server must end in error code 14, status 7 and the label 重试.
        idleUntil(() -> events.contains("fail 14"));
        assertEquals(7, DownloadDao.queryTask(app, "com.example.gone").getStatus());
        assertEquals("重试", button.getText().toString());
        // Restarted so the @After method stops a running server.
        server.start();
    }

    @Test
    public void aDownloadOfAFileTheServerDoesNotHoldFails() throws Exception {
        DownloadButton button = button("com.example.missing", server.fileUrl("com.example.missing.apk"));
        button.performClick();
        // A path the server does not hold ends in error code 3, with the same failed status and
        // label as a lost server.
        idleUntil(() -> events.contains("fail 3"));
        assertEquals(7, DownloadDao.queryTask(app, "com.example.missing").getStatus());
        assertEquals("重试", button.getText().toString());
    }

    /** Holds the worker once its first bytes are written, until the returned latch is counted down. */
    private static CountDownLatch holdAtFirstBytes(DownloadTask task) throws InterruptedException {
        CountDownLatch reached = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        task.addObserver((observable, status) -> {
            // Only the first status-3 notification blocks: reached is zero afterwards, so later
            // notifications pass straight through.
            if (task.status == 3 && reached.getCount() > 0) {
                reached.countDown();
                try {
                    // Holds the thread that notified the observers until the test counts release
                    // down.
                    release.await();
                } catch (InterruptedException e) {
                    // Rethrown unchecked because the observer callback cannot throw
                    // InterruptedException.
                    throw new RuntimeException(e);
                }
            }
        });
        // The main looper is idled while waiting in case the task's start needs it.
        idleUntil(() -> reached.getCount() == 0);
        return release;
    }

    private static DownloadTask lastTask() {
        // Takes the newest entry, which the click just made, and throws if activeTasks is empty.
        List<DownloadTask> tasks = DownloadManager.getInstance().activeTasks;
        return tasks.get(tasks.size() - 1);
    }

    @Test
    public void deletingARunningDownloadStopsIt() throws Exception {
        button("com.example.skin", server.fileUrl("com.example.skin.apk")).performClick();
        DownloadTask task = lastTask();
        CountDownLatch release = holdAtFirstBytes(task);
        // The delete happens while the worker is held, so it has to stop a task in the middle of
        // writing.
        assertTrue(DownloadManager.getInstance().deleteTask("com.example.skin"));
        release.countDown();
        idleUntil(() -> !task.isRunning());
        // After the stop the task reads 4, the same status a pause leaves, while its row and file
        // are gone.
        assertEquals(4, task.status);
        assertNull(DownloadDao.queryTask(app, "com.example.skin"));
        assertFalse(new File(task.getTaskInfo().getPath()).exists());
    }

    @Test
    public void aTaskParkedByALostConnectionResumesAsItselfAndStaysDeleted() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        String keptUrl = server.fileUrl("com.example.speed.apk");
        String droppedUrl = server.fileUrl("com.example.puzzle.apk");
        // Both downloads start with the server down, so both fail with error code 14 before the
        // network changes.
        server.stop();
        button("com.example.speed", keptUrl).performClick();
        DownloadTask kept = lastTask();
        button("com.example.puzzle", droppedUrl).performClick();
        DownloadTask dropped = lastTask();
        idleUntil(() -> kept.errorCode == 14 && dropped.errorCode == 14);

        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        // A null active network plus the connectivity broadcast must park the failed task, leaving
        // dropped at status 4.
        network.setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, dropped.status);

        assertTrue(manager.resumeTask("com.example.speed"));
        // Resuming must bring back the same DownloadTask object in activeTasks, not a new one.
        assertTrue(manager.activeTasks.contains(kept));
        // dropped is deleted while parked, so the reconnect broadcast below must not restart it
        // and its status stays 4.
        assertTrue(manager.deleteTask("com.example.puzzle"));
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, dropped.status);
        server.start();
    }

    @Test
    public void aServerIgnoringTheRangeOrAnsweringAnErrorLeavesNoWrongFile() throws Exception {
        byte[] body = "0123456789".getBytes();
        // Port 0 lets the system choose a free loopback port, which the base URL reads back.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            // Only /full.apk answers 200 with the whole ten bytes whatever range was asked; every
            // other path answers 500 with an HTML body.
            boolean full = exchange.getRequestURI().getPath().equals("/full.apk");
            byte[] answer = full ? body : "<h1>server error</h1>".getBytes();
            exchange.sendResponseHeaders(full ? 200 : 500, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            // Four bytes were saved before a pause; the server sends the whole file again.
            File file = new File(app.getFilesDir(), "full.apk");
            // Together with the row below, this leaves a paused download claiming 4 of 10 bytes,
            // with those 4 bytes on disk.
            Files.write(file.toPath(), "0123".getBytes());
            DownloadDao.insertTask(app, "com.example.full", 2, "全", base + "/full.apk", file.getPath(), null);
            ContentValues saved = new ContentValues();
            saved.put("size", 10L);
            saved.put("download_size", 4L);
            DownloadDao.updateTask(app, "com.example.full", saved);
            DownloadDao.updateStatus(app, "com.example.full", 4);
            assertTrue(DownloadManager.getInstance().resumeTask("com.example.full"));
            button("com.example.error", base + "/error.apk").performClick();
            // The error download must fail with code 3 and the resumed one must complete before
            // the file is compared.
            idleUntil(() -> events.contains("fail 3") && DownloadDao.queryTask(app, "com.example.full").getStatus() == 5);
            // The file must be exactly the ten bytes, not 0123 followed by the whole body, which
            // would be fourteen bytes.
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void aListenerMayRemoveItselfWhenCalled() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        // This listener removes itself from onReady while the manager is notifying listeners; the
        // two added after it must not disturb that.
        manager.addListener(new DownloadListener2() {
            @Override
            public void onReady(com.download.task.DownloadTask task) {
                manager.removeListener(this);
            }
        });
        manager.addListener(new DownloadListener2());
        manager.addListener(new DownloadListener2());
        button("com.example.sync", server.fileUrl("notepad_sync.apk")).performClick();
        // Passing needs the download to still reach complete after the removal.
        idleUntil(() -> events.contains("complete"));
    }
}
