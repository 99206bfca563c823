/*
 * Drives DownloadManagerActivity under Robolectric against download tasks stored through
 * DownloadDao. The first test downloads a real file from a local BackendServer through
 * DownloadManager. It then checks the listed row, checks that its button starts
 * DummyInstallActivity with the downloaded path, and checks that confirming the long-press dialog
 * removes the row, the stored task and the file, leaving the empty placeholder. The second test
 * stores two tasks directly, installs one package through the sandbox service, and checks that
 * only the other task is listed. idleUntil from DownloadButtonTest waits for the asynchronous
 * download and list binding before each assertion.
 */
package com.melvabex.dualapp.packagelauncher.downloadmanager;

import static com.download.DownloadButtonTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.download.DownloadManager;
import com.download.task.DownloadTask;
import com.melvabex.dualapp.DownloadDao;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.install.DummyInstallActivity;
import com.melvabex.dualapp.server.BackendServer;
import com.melvabex.dualapp.server.SeedApks;
import com.melvabex.sandbox.s.service.SandboxServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {
    /**
     * Used as the task id, as the package name in the extra, and as the base of the server file
     * names. This is why DownloadDao.queryTask(app, PKG) finds the task the download created.
     */
    private static final String PKG = "com.example.puzzle";

    @Test
    public void listsAnAppDownloadInstallsItAndDeletesItOnConfirm() throws Exception {
        MyApp app = MyApp.getApp();
        // The server serves files from SeedApks.seedDir(), so fileUrl(PKG + ".apk") and the icon
        // URL only resolve if that folder holds files of those names.
        BackendServer server = new BackendServer(SeedApks.seedDir());
        server.start();
        try {
            // An app download as the add-apps page starts one: keyed by package, the app's info as extra.
            DownloadTask task = new DownloadTask();
            task.setId(PKG);
            task.setName("拼图");
            task.setUrl(server.fileUrl(PKG + ".apk"));
            // The extra is a JSON object with the package name and an icon URL on the same local
            // server, built by string concatenation.
            task.setExtra("{\"pkgName\":\"" + PKG + "\",\"appIcon\":\"" + server.fileUrl(PKG + ".png") + "\"}");
            task.setType(2);
            DownloadManager.getInstance().download(task);
            // Waits until the stored task's status reads 5 while the server is still running.
            // Stopping the server first could cut the transfer off.
            idleUntil(() -> DownloadDao.queryTask(app, PKG).getStatus() == 5);
        } finally {
            // Sits in finally so the server is stopped even when the wait above fails.
            server.stop();
        }
        // The path is read once the download has settled, so that later checks can compare it with
        // the install intent's extra and confirm that deletion removed the file.
        File file = new File(DownloadDao.queryTask(app, PKG).getPath());

        // setup() runs the activity through create, start and resume, so the list starts loading
        // before the wait below.
        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listId_download);
        // Rows are bound asynchronously, so this waits until exactly the one downloaded task has a
        // child view.
        idleUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("拼图", ((TextView) row.findViewById(R.id.txtId_game_name)).getText().toString());
        assertEquals("下载完成", ((TextView) row.findViewById(R.id.txtId_download_speed)).getText().toString());

        // A finished row installs from the downloaded file.
        TextView button = row.findViewById(R.id.btn_download);
        assertEquals("安装", button.getText().toString());
        button.performClick();
        // Robolectric records the intent the click started instead of launching it, so its
        // component and extras can be read here.
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(DummyInstallActivity.class.getName(), installer.getComponent().getClassName());
        assertEquals(file.getPath(), installer.getStringExtra("filePath"));

        // Long-press offers deletion; confirming drops the row, the stored task and the file.
        row.performLongClick();
        // The long click opens a confirmation dialog; getLatestDialog returns it, and clicking its
        // tv_sure view confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(DownloadDao.queryTask(app, PKG));
        assertFalse(file.exists());
        // With no rows left, the list is hidden and the progress layout shows the empty
        // placeholder title in place of it.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(activity.getString(R.string.progressActivityEmptyTitlePlaceholder),
                ((TextView) activity.findViewById(R.id.progressActivityContent)).getText().toString());
    }

    @Test
    public void aTaskWhoseAppIsOnlyInTheBoxLeavesTheList() throws Exception {
        MyApp app = MyApp.getApp();
        // Installs com.example.boxed for the current sandbox user, so that package counts as
        // present only inside the sandbox.
        SandboxServiceClient.get(app).getApi().install(app.getCurrentVUid(), "com.example.boxed", "", 1);
        DownloadDao.insertTask(app, "com.example.boxed", 2, "盒中", "http://127.0.0.1/boxed.apk", "", null);
        // Both tasks share type 2 and dummy URLs, so the package install above is the only thing
        // that separates them.
        DownloadDao.insertTask(app, PKG, 2, "拼图", "http://127.0.0.1/puzzle.apk", "", null);

        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listId_download);
        // Waits for any row rather than for a count. Asserting a count of 1 right after requires
        // the boxed task to be filtered out before the first row appears.
        idleUntil(() -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("拼图", ((TextView) list.getChildAt(0).findViewById(R.id.txtId_game_name)).getText().toString());
    }
}
