/*
 * Drives the home screen in Robolectric. The static helpers install fake launchable packages
 * through the shadow package manager and can also put them into the box through SandboxAppManager.
 * Each test then builds MainActivity, advances the main looper, and checks what the grid, the drag
 * bar, the dialogs, the download notice and the cloud tab do. Touches are built as MotionEvents
 * and sent to a parent view, so hit-testing and long-press timing run as they do in the framework.
 * idle(...) moves the looper clock between steps. Box contents and download records are set up
 * before openHome, so the activity sees them when it starts.
 */
package com.melvabex.dualapp;

import static com.download.DownloadButtonTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belradex.sandbox.SandboxAppManager;
import com.download.DownloadManager;
import com.melvabex.dualapp.mine.activity.LoginActivity;
import com.melvabex.dualapp.packagelauncher.PackageLauncherActivity;
import com.melvabex.dualapp.packagelauncher.downloadmanager.DownloadManagerActivity;
import com.melvabex.dualapp.server.BackendServer;
import com.melvabex.dualapp.server.SeedApks;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.widgets.dragGridView.DragGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Application context used by the tests' assertions; the static helpers fetch the same
     * application themselves because they cannot reach this field.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Installs a launchable app on the host and puts it into the box. */
    static void putInBox(String pkg, String label) {
        Context context = RuntimeEnvironment.getApplication();
        installOnDevice(context, pkg, label);
        // Installs on the host before asking the box, and treats any installApp result other than
        // 0 for user 0 as a test failure.
        assertEquals(0, SandboxAppManager.installApp(context, 0, pkg));
    }

    /** Installs a launchable app on the host (not in the box). */
    public static void installOnDevice(Context context, String pkg, String label) {
        // The PackageInfo gets a sourceDir under /data/app/<pkg>/base.apk and a non-localized
        // label, so label lookups return the given text without any resources.
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        // Adds an activity named <pkg>.Main with a MAIN/LAUNCHER filter, so launcher queries for
        // the package resolve to it; the launch tests expect exactly this component.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due in that window, so
        // delayed work such as long-press detection fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MainActivity openHome() {
        // setup() takes the activity through create, start, resume and visible; the 100 ms idle
        // then lets work posted during startup reach the views before any assertion.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return home;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and x and y are in the target view's own
        // coordinates; the event is recycled because obtain() takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the view through its parent, so that a sibling drawn over it would take the tap. */
    static void tap(View view) {
        View parent = (View) view.getParent();
        // The centre is computed from left and top, which are relative to the parent, so it is
        // already in the coordinate space the parent's dispatchTouchEvent expects.
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        touch(parent, MotionEvent.ACTION_DOWN, x, y);
        touch(parent, MotionEvent.ACTION_UP, x, y);
        // Runs the queued main-thread work, because View posts the click on ACTION_UP rather than
        // performing it inside the event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the first app and drops it on the left (delete) or right (clear) half of the bar. */
    private Dialog dragFirstAppTo(MainActivity home, boolean deleteHalf) {
        DragGridView grid = home.findViewById(R.id.dgv_content);
        View cell = grid.getChildAt(0);
        // Presses the centre of the first cell in grid coordinates, then waits 600 ms, past the
        // long-press timeout, so the grid can start a drag.
        touch(grid, MotionEvent.ACTION_DOWN, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        idle(600);
        View bar = home.findViewById(R.id.ll_delete_and_clear);
        // The delete/clear bar must be visible by now, which shows the long press started a drag.
        assertEquals(View.VISIBLE, bar.getVisibility());
        // For a bar 400 px wide the drop x is 100 for delete or 300 for clear; these values come
        // from the bar's size but are sent to the grid.
        float x = deleteHalf ? bar.getWidth() / 4f : bar.getWidth() * 3 / 4f;
        float y = bar.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_MOVE, x, y);
        touch(grid, MotionEvent.ACTION_UP, x, y);
        idle(100);
        // Returns the newest dialog. If the drop opened none, an older dialog or null comes back,
        // and the caller's clicks then fail.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theGridShowsTheBoxsAppsOrItsEmptyState() {
        MainActivity empty = openHome();
        // With nothing in the box, the empty picture is shown and the grid is gone.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.iv_empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.dgv_content).getVisibility());

        putInBox("com.example.alpha", "Alpha");
        putInBox("com.example.beta", "Beta");
        // A fresh home is opened after the apps are added, and it must show the grid and hide the
        // empty picture.
        MainActivity home = openHome();
        DragGridView grid = home.findViewById(R.id.dgv_content);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.iv_empty).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // Titles are gathered into a set because the test does not fix the grid's order.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_game_title)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta")), titles);
    }

    @Test
    public void tappingAnAppOpensItsPageAndLaunchingStartsIt() {
        putInBox("com.example.alpha", "Alpha");
        MainActivity home = openHome();
        DragGridView grid = home.findViewById(R.id.dgv_content);
        // performItemClick calls the item click listener directly, skipping touch handling.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(PackageLauncherActivity.class.getName(), page.getComponent().getClassName());
        // The page receives the chosen app as a serializable LocalPackageInfo under
        // local_package_info_tag.
        assertEquals("com.example.alpha",
                ((LocalPackageInfo) page.getSerializableExtra("local_package_info_tag")).getPackageName());

        // The started intent is fed into a new launcher activity, so the two screens are chained
        // as the system would chain them.
        PackageLauncherActivity launcher = Robolectric.buildActivity(PackageLauncherActivity.class, page).setup().get();
        assertEquals("Alpha", ((TextView) launcher.findViewById(R.id.tv_app_name)).getText().toString());
        launcher.findViewById(R.id.tv_launch).performClick();
        // The launch is read from the application's shadow; the expected component is the
        // <pkg>.Main activity that installOnDevice registered.
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.alpha", "com.example.alpha.Main"), launched.getComponent());
    }

    @Test
    public void droppingAnAppOnDeleteAndConfirmingRemovesIt() {
        putInBox("com.example.alpha", "Alpha");
        putInBox("com.example.beta", "Beta");
        MainActivity home = openHome();
        DragGridView grid = home.findViewById(R.id.dgv_content);
        // Package names are read before the drag, because the adapter's order decides which app is
        // first and which one must remain.
        String first = ((LocalPackageInfo) grid.getAdapter().getItem(0)).getPackageName();
        String second = ((LocalPackageInfo) grid.getAdapter().getItem(1)).getPackageName();
        Dialog dialog = dragFirstAppTo(home, true);
        // tv_sure is the confirming button of the dialog that the drop opened.
        dialog.findViewById(R.id.tv_sure).performClick();

        // Removal is checked in three places: the box, LocalPackageRegistry, and the adapter,
        // which must keep only the other app.
        assertFalse(SandboxAppManager.isInstalled(context, 0, first));
        assertNull(LocalPackageRegistry.getPackage(first));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(second, ((LocalPackageInfo) grid.getAdapter().getItem(0)).getPackageName());
    }

    @Test
    public void droppingAnAppOnClearAndConfirmingClearsItsData() throws Exception {
        putInBox("com.example.alpha", "Alpha");
        // The file sits under sandbox/data/user/0/<pkg> beside the host's files directory, for
        // user 0 as used by installApp; 2048 zero bytes give the toast a known size.
        File data = new File(context.getFilesDir().getParentFile(), "sandbox/data/user/0/com.example.alpha/files/save.dat");
        data.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(data)) {
            out.write(new byte[2048]);
        }
        MainActivity home = openHome();
        Dialog dialog = dragFirstAppTo(home, false);
        // The right half must open the dialog with the clear description rather than the delete
        // one.
        assertEquals(context.getString(R.string.game_launcher_dialog_clear_description),
                ((TextView) dialog.findViewById(R.id.tv_game_action_description)).getText().toString());
        dialog.findViewById(R.id.tv_sure).performClick();

        // Clearing removes the data but keeps the app in the box, and the toast shows the freed
        // size as Formatter.formatFileSize renders 2048 bytes.
        assertFalse(data.exists());
        assertTrue(SandboxAppManager.isInstalled(context, 0, "com.example.alpha"));
        assertEquals(context.getString(R.string.sandbox_str_clear_data_size, Formatter.formatFileSize(context, 2048)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDownloadNoticeShowsWhileAnAppDownloadIsUnfinishedAndOpensTheManager() {
        // Only a stored task record is created here; no download is started, and that record alone
        // must make the notice visible on a fresh home.
        DownloadDao.insertTask(context, "com.example.notepad", 2, "记事本",
                "http://127.0.0.1:1/files/com.example.notepad.apk", "", "{}");
        MainActivity home = openHome();
        View notice = home.findViewById(R.id.gdnf_show);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // Clicking the notice must open DownloadManagerActivity.
        notice.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), next.getComponent().getClassName());

        // Finished but not installed: the notice stays, and does not say 下载中.
        DownloadDao.updateStatus(context, "com.example.notepad", 5);
        // A new home is opened after the status change, so the notice text comes from the stored
        // status at startup.
        assertEquals(context.getString(R.string.download_notify_idle), ((TextView) openHome().findViewById(R.id.gdnf_show)).getText().toString());
    }

    @Test
    public void aClosedHomeNoLongerFollowsDownloads() throws Exception {
        // The controller is kept so the activity can be taken through pause, stop and destroy, and
        // the notice view is captured before that.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        TextView notice = closed.get().findViewById(R.id.gdnf_show);
        closed.pause().stop().destroy();
        com.download.task.DownloadTask task = new com.download.task.DownloadTask();
        task.setId("com.example.closedhome");
        task.setUrl("http://127.0.0.1:1/files/com.example.closedhome.apk");
        task.setType(2);
        // A download starts only after the home is destroyed, so any change to the captured notice
        // would have to come from the closed activity.
        DownloadManager.getInstance().download(task);
        // Waits, through DownloadButtonTest.idleUntil, until the stored task's status is 7 before
        // reading the notice.
        idleUntil(() -> DownloadDao.queryTask(context, "com.example.closedhome").getStatus() == 7);
        assertEquals(context.getString(R.string.download_notify_idle), notice.getText().toString());
    }

    @Test
    public void launchingAnAppTheBoxCannotResolveStartsNothing() {
        installOnDevice(context, "com.example.alpha", "Alpha"); // on the host, not in the box
        // launchApp must start nothing, not even the host's own copy of the activity.
        SandboxAppManager.launchApp(context, 0, "com.example.alpha", "com.example.alpha.Main");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void theLoggedOutCloudTabsLoginButtonShowsWholeAndOpensLogin() throws Exception {
        // The server serves SeedApks.seedDir(), and start() returns the base URL, which is handed
        // to the app through the dualapp.api.url system property.
        BackendServer server = new BackendServer(SeedApks.seedDir());
        System.setProperty("dualapp.api.url", server.start());
        try {
            MainActivity home = openHome();
            TextView login = home.findViewById(R.id.progressActivityErrorButton);
            // Waits until the button is shown instead of idling for a fixed time, because it
            // appears only after the screen's loading has finished.
            idleUntil(() -> login.isShown());
            // The visible rect on screen is compared with the height the text needs when
            // unconstrained; a clipped button would show a shorter rect.
            Rect shown = new Rect();
            login.getGlobalVisibleRect(shown);
            login.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertEquals(login.getMeasuredHeight(), shown.height());
            tap(login);
            // The tap must land on the button and open LoginActivity.
            assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Stopping the server and clearing the property run even on failure, so later tests
            // never get this URL.
            server.stop();
            System.clearProperty("dualapp.api.url");
        }
    }
}
