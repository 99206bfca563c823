/*
 * Drives the plugin ad flow end to end against a local BackendServer, whose base URL reaches the
 * app through the "dualapp.api.url" system property. The shared helpers from RewardTasksTest run
 * queued CommonService actions by their code and poll until asynchronous results appear, and
 * reports() reads what the server recorded. adPageWithAds sets up the page in a fixed order: fetch
 * the plugin's ad config (action 12), install the plugin in the sandbox, open
 * PluginADTaskActivity, then hand the ad list in through PluginAdService. Teardown logs out and
 * clears the static adTasksByPackage map, so no state carries over from one test to the next.
 */
package com.melvabex.dualapp.mine;

import static com.melvabex.dualapp.mine.RewardTasksTest.call;
import static com.melvabex.dualapp.mine.RewardTasksTest.logIn;
import static com.melvabex.dualapp.mine.RewardTasksTest.openTaskList;
import static com.melvabex.dualapp.mine.RewardTasksTest.runNextAction;
import static com.melvabex.dualapp.mine.RewardTasksTest.status;
import static com.melvabex.dualapp.mine.RewardTasksTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belradex.sandbox.SandboxAppManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvabex.dualapp.HomeScreenTest;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.common.PluginAdService;
import com.melvabex.dualapp.mine.activity.TaskListActivity;
import com.melvabex.dualapp.mine.database.AdConfigCache;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.mine.task.activity.PluginADTaskActivity;
import com.melvabex.dualapp.server.BackendServer;
import com.tendcloud.tenddata.TCAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdTasksTest {
    private static final String PLUGIN = "com.example.adplugin";
    /**
     * Two ads with empty icon URLs. Index 0 is the notepad ad, which the install test taps, and
     * index 1 is the puzzle ad, whose title the list test checks.
     */
    private static final String ADS = "{\"data\":{\"appAd\":["
            + "{\"title\":\"记事本\",\"iconUrl\":\"\",\"pkgName\":\"com.example.notepad\"},"
            + "{\"title\":\"拼图\",\"iconUrl\":\"\",\"pkgName\":\"com.example.puzzle\"}]}}";
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        // start() returns the base URL the app's API calls are pointed at for this test.
        System.setProperty("dualapp.api.url", server.start());
    }

    @After
    public void stopServer() {
        AppUserConfig.getInstance().loginOut();
        // adTasksByPackage is static, so an ad task recorded by one test would otherwise still be
        // there in the next.
        CommonService.adTasksByPackage.clear();
        server.stop();
        System.clearProperty("dualapp.api.url");
    }

    /**
     * Reads under the server's lock and returns a deep copy, so the caller gets a stable snapshot
     * while the server thread may still be appending. A name the server has never recorded gives
     * an empty array, so size checks in waitFor start from 0 instead of failing.
     */
    private JsonArray reports(String name) {
        synchronized (server) {
            return server.state.has(name) ? server.state.getAsJsonArray(name).deepCopy() : new JsonArray();
        }
    }

    /** The ad page of the plugin in the box, with the plugin's ad list handed in through PluginAdService. */
    private PluginADTaskActivity adPageWithAds() throws Exception {
        // startAction only queues a started-service intent; runNextAction(12) is what actually
        // runs it, and the config arrives asynchronously, hence the wait.
        CommonService.startAction(12);
        runNextAction(12);
        waitFor(() -> AdConfigCache.getAdExtend(PLUGIN) != null);
        // The plugin is installed in sandbox user 0 before the page opens, as in the error-view
        // test below.
        SandboxAppManager.installApp(RuntimeEnvironment.getApplication(), 0, PLUGIN);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PluginADTaskActivity.class)
                .putExtra("pkgName", PLUGIN).putExtra("rewardsDesc", "积分 x20").putExtra("taskId", 401);
        PluginADTaskActivity page = Robolectric.buildActivity(PluginADTaskActivity.class, open).setup().get();
        // The page is fully set up before the list is delivered with ACTION_CODE 1. The tests
        // expect the grid that is already showing to then hold both ads.
        Robolectric.buildService(PluginAdService.class,
                new Intent().putExtra("ACTION_CODE", 1).putExtra("result", ADS)).create().startCommand(0, 1);
        return page;
    }

    @Test
    public void anAdListShowsInTheAdPageWithTheRewardAndItsCountIsReported() throws Exception {
        PluginADTaskActivity page = adPageWithAds();
        GridView grid = page.findViewById(R.id.gv_content);
        // Each item shows the rewardsDesc passed in the opening intent, not a value taken from the
        // ad list.
        assertEquals(2, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(1, null, grid);
        assertEquals("拼图", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("积分 x20", ((TextView) item.findViewById(R.id.tv_score)).getText().toString());

        // Showing the list queues a count-report action (code 8). Once it runs, the server must
        // have recorded one report of 2 ads for the plugin.
        runNextAction(8);
        waitFor(() -> reports("adCountReports").size() == 1);
        assertEquals(2, reports("adCountReports").get(0).getAsJsonObject().get("adCount").getAsInt());
        assertEquals(PLUGIN, reports("adCountReports").get(0).getAsJsonObject().get("pkgName").getAsString());
    }

    @Test
    public void tappingAnAdRecordsItsTaskAndItsInstallIsReported() throws Exception {
        // Logs in first; the task-list call at the end reads this user's task states.
        logIn(server, "13900000011");
        PluginADTaskActivity page = adPageWithAds();
        // Drops the service starts queued while the page was being set up, so the later
        // runNextAction(10) only meets starts that came after the tap and the install.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        GridView grid = page.findViewById(R.id.gv_content);
        // Tapping the first ad records a task keyed by that ad's package name,
        // "com.example.notepad".
        grid.getAdapter().getView(0, null, grid).performClick();
        assertNotNull(CommonService.adTasksByPackage.get("com.example.notepad"));

        // A live CommonService exists before the PACKAGE_ADDED broadcast is sent and is destroyed
        // at the end. The tracker event and the install report below both expect it to be up when
        // the broadcast arrives.
        ServiceController<CommonService> service = Robolectric.buildService(CommonService.class).create();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notepad")));
        // Idling the main looper delivers the broadcast before the tracker's latest event is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ad_install_action", TCAgent.EVENTS.get(TCAgent.EVENTS.size() - 1).get("action"));
        runNextAction(10);
        waitFor(() -> reports("adInstallReports").size() == 1);
        JsonObject report = reports("adInstallReports").get(0).getAsJsonObject();
        // The report carries the taskId 401 from the page's opening intent and the plugin's
        // package, not the installed ad's package.
        assertEquals(401, report.get("taskId").getAsInt());
        assertEquals(PLUGIN, report.get("pkgName").getAsString());
        assertEquals(2, report.get("adSource").getAsInt());
        // The install made the ad task claimable.
        waitFor(() -> call("/freespace/task/get_task_list", "{}").getAsJsonObject("data")
                .getAsJsonArray("taskList").get(3).getAsJsonObject().get("status").getAsInt() == 2);
        service.destroy();
    }

    @Test
    public void withoutItsAdConfigTheAdPageShowsTheErrorView() {
        // No action 12 is run here, so AdConfigCache has no entry for the plugin when the page
        // opens.
        HomeScreenTest.installOnDevice(RuntimeEnvironment.getApplication(), PLUGIN, "广告插件");
        SandboxAppManager.installApp(RuntimeEnvironment.getApplication(), 0, PLUGIN);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PluginADTaskActivity.class).putExtra("pkgName", PLUGIN);
        PluginADTaskActivity page = Robolectric.buildActivity(PluginADTaskActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressActivityErrorButton).getVisibility());
    }

    @Test
    public void anEventFromThePluginReachesTheTracker() {
        HashMap<String, String> params = new HashMap<>();
        params.put("aid", "g1001");
        // ACTION_CODE 2 forwards a named event together with the EXTRA_MAP parameters, which must
        // reach TCAgent's most recent event unchanged.
        Robolectric.buildService(PluginAdService.class, new Intent().putExtra("ACTION_CODE", 2)
                .putExtra("action", "ad_show").putExtra("EXTRA_MAP", params)).create().startCommand(0, 1);
        Map<String, String> event = TCAgent.EVENTS.get(TCAgent.EVENTS.size() - 1);
        assertEquals("ad_show", event.get("action"));
        assertEquals("g1001", event.get("aid"));
    }

    @Test
    public void withoutThePluginTheAdTaskFetchesThePluginAdConfig() throws Exception {
        logIn(server, "13900000012");
        TaskListActivity tasks = openTaskList();
        assertNull(AdConfigCache.getAdExtend(PLUGIN));
        // Clearing the started services means the runNextAction(12) below can only find the fetch
        // triggered by tapping the ad task's status.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Row 3 is the ad task in the logged-in list; tapping it while the plugin's config is not
        // cached queues the config fetch.
        status(tasks, 3).performClick();
        runNextAction(12);
        waitFor(() -> AdConfigCache.getAdExtend(PLUGIN) != null);
        // The aid "g1001" is the value the server hands out for this plugin, the same value the
        // tracker test sends as "aid".
        assertEquals("g1001", AdConfigCache.getAdExtend(PLUGIN).getAid());
    }
}
