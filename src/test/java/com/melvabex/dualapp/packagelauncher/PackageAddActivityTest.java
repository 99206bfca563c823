/*
 * Walks through the add-app page that the home screen opens. Device apps appear in the local grid,
 * server recommendations appear in the footer grid, and the add control acts on whatever was
 * picked. Each test starts a BackendServer seeded with SeedApks' files and points the app at it
 * through dualapp.api.url. openAddPage goes through the home's add control, builds the page from
 * the captured intent and pumps the looper until both grids are filled; names and pick read and
 * tap grid items by their shown label. Results are checked in SandboxAppManager,
 * LocalPackageRegistry, the download records and the home grid.
 */
package com.melvabex.dualapp.packagelauncher;

import static com.download.DownloadButtonTest.idleUntil;
import static com.melvabex.dualapp.HomeScreenTest.installOnDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belradex.sandbox.SandboxAppManager;
import com.download.DownloadManager;
import com.melvabex.dualapp.ConfigStore;
import com.melvabex.dualapp.DownloadDao;
import com.melvabex.dualapp.JsonParser;
import com.melvabex.dualapp.LocalPackageRegistry;
import com.melvabex.dualapp.MainActivity;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.common.bean.ConfigBean;
import com.melvabex.dualapp.packagelauncher.downloadmanager.DownloadManagerActivity;
import com.melvabex.dualapp.server.BackendServer;
import com.melvabex.dualapp.server.SeedApks;
import com.melvabex.dualapp.widgets.dragGridView.DragGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageAddActivityTest {
    /**
     * The Robolectric application, used for device installs and for sandbox checks in user 0.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Kept so that a test can deliver the page's result to the home screen and resume it after the
     * add page closes.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(SeedApks.seedDir());
        // start() returns the base URL the app's calls go to.
        System.setProperty("dualapp.api.url", server.start());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("dualapp.api.url");
    }

    /** Opens the add page from the home's add control and waits for both lists. */
    private PackageAddActivity openAddPage() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.tv_add_app).performClick();
        // The add control only starts the page; the test builds the page from this intent.
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PackageAddActivity.class.getName(), started.getComponent().getClassName());
        // Pausing home matches the page covering it; home is resumed once the page's result has
        // been delivered.
        home.pause();
        ActivityController<PackageAddActivity> controller = Robolectric.buildActivity(PackageAddActivity.class, started).setup();
        // The panel slides in once the window has focus; the recommendations fill the footer's grid.
        controller.windowFocusChanged(true);
        PackageAddActivity page = controller.get();
        // Each check first runs 100 ms of the looper, then requires the recommendation grid to
        // have an adapter and the local grid to be visible.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            GridView recommend = page.findViewById(R.id.dgv_recommend_game);
            return recommend != null && recommend.getAdapter() != null
                    && page.findViewById(R.id.dgv_local_game).getVisibility() == View.VISIBLE;
        });
        return page;
    }

    /** The names the grid's items show (the local grid's blank cells and footer hold no item). */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        // Stops at the first null item, so only the leading run of real apps is read. Each view is
        // built fresh through getView rather than taken from the screen.
        for (int i = 0; i < grid.getAdapter().getCount() && grid.getAdapter().getItem(i) != null; i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) item.findViewById(R.id.tv_app_name)).getText().toString());
        }
        return names;
    }

    private static void pick(GridView grid, String name) {
        // Finds the item by its label; the position also serves as the item id passed to the
        // click.
        int position = names(grid).indexOf(name);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void pickingTwoDeviceAppsPutsThemIntoTheBoxAndOnTheHomeGrid() throws Exception {
        installOnDevice(context, "com.example.alpha", "Alpha");
        installOnDevice(context, "com.example.beta", "Beta");
        installOnDevice(context, "com.example.gamma", "Gamma");
        PackageAddActivity page = openAddPage();
        GridView local = page.findViewById(R.id.dgv_local_game);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), names(local));
        // Alpha is picked first and Beta second, and this order decides which install toast shows
        // last.
        pick(local, "Alpha");
        pick(local, "Beta");

        // The add control installs the picked apps into the sandbox right away, so no looper run
        // is needed before the checks.
        page.findViewById(R.id.tv_pop_add_app).performClick();
        for (String pkg : new String[]{"com.example.alpha", "com.example.beta"}) {
            assertTrue(SandboxAppManager.isInstalled(context, 0, pkg));
            assertNotNull(LocalPackageRegistry.getPackage(pkg));
        }
        assertFalse(SandboxAppManager.isInstalled(context, 0, "com.example.gamma"));
        // The last toast belongs to Beta, the second app picked.
        assertEquals("Beta安装完成", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());

        // Delivers the page's result to home as canceled with no data; home must still refresh its
        // grid.
        shadowOf(home.get()).receiveResult(new Intent(home.get(), PackageAddActivity.class), Activity.RESULT_CANCELED, null);
        home.resume();
        DragGridView grid = home.get().findViewById(R.id.dgv_content);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Two cells, one for each added app.
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void blackListedAndBoxedAppsAreNotOffered() throws Exception {
        installOnDevice(context, "com.example.alpha", "Alpha");
        installOnDevice(context, "com.example.beta", "Beta");
        installOnDevice(context, "com.example.gamma", "Gamma");
        // Saves a config whose black list holds beta, in the response shape the server uses.
        ConfigStore.saveConfig(JsonParser.fromJson("{\"rc\":0,\"data\":{\"packageBlackList\":[\"com.example.beta\"]}}", ConfigBean.class));
        // Gamma is already in the sandbox, so it is not offered again either.
        SandboxAppManager.installApp(context, 0, "com.example.gamma");
        PackageAddActivity page = openAddPage();
        assertEquals(Arrays.asList("Alpha"), names(page.findViewById(R.id.dgv_local_game)));
    }

    @Test
    public void tappingAddWithNothingPickedOnlyWarns() throws Exception {
        installOnDevice(context, "com.example.alpha", "Alpha");
        PackageAddActivity page = openAddPage();
        // With nothing picked, the add control only warns, yet it still closes the page.
        page.findViewById(R.id.tv_pop_add_app).performClick();
        assertEquals("您没有选择任何应用！", ShadowToast.getTextOfLatestToast());
        assertFalse(SandboxAppManager.isInstalled(context, 0, "com.example.alpha"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pickingARecommendedAppStartsItsDownload() throws Exception {
        PackageAddActivity page = openAddPage();
        GridView recommend = page.findViewById(R.id.dgv_recommend_game);
        // Both recommendations come from the seeded server, in the server's order.
        assertEquals(Arrays.asList("记事本", "拼图"), names(recommend));
        pick(recommend, "拼图");
        page.findViewById(R.id.tv_pop_add_app).performClick();
        // Waits until the picked app's download task reaches status 5; the app that was not picked
        // must have no task at all.
        idleUntil(() -> DownloadDao.queryTask(context, "com.example.puzzle") != null
                && DownloadDao.queryTask(context, "com.example.puzzle").getStatus() == 5);
        assertEquals(null, DownloadDao.queryTask(context, "com.example.notepad"));

        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        RecyclerView list = manager.findViewById(R.id.listId_download);
        // The download manager screen lists that same task as its only row.
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("拼图", ((TextView) list.getChildAt(0).findViewById(R.id.txtId_game_name)).getText().toString());
        // The download manager is one for the process: leave it without this task for other tests.
        DownloadManager.getInstance().deleteTask("com.example.puzzle");
    }
}
