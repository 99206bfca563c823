/*
 * Tests the per-app launcher page against a seeded BackendServer. Before each test, one fake
 * device app is installed into sandbox user 0 and registered in LocalPackageRegistry. Plugins and
 * scripts are written into the registry as if already downloaded, then the page is opened with the
 * registry record in its intent, and its two tab fragments' lists are read by row title. Store
 * actions go out as started services: the tests drain or inspect them through
 * getNextStartedService and run one through CommonService when its result matters. Checks cover
 * the registry, the sandbox's plugins, started activities and the download manager's listeners.
 */
package com.melvabex.dualapp.packagelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belradex.sandbox.SandboxAppManager;
import com.download.DownloadManager;
import com.melvabex.dualapp.LocalPackageRegistry;
import com.melvabex.dualapp.MoreExtensionFragment;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.download.DownloadHelper;
import com.melvabex.dualapp.mine.activity.LoginActivity;
import com.melvabex.dualapp.mine.beans.UserInfoBean;
import com.melvabex.dualapp.mine.beans.UserInfoWrapper;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.sandbox.beans.LocalPackageInfo;
import com.melvabex.dualapp.sandbox.beans.LocalPluginInfo;
import com.melvabex.dualapp.sandbox.beans.LocalScriptInfo;
import com.melvabex.dualapp.server.BackendServer;
import com.melvabex.dualapp.server.SeedApks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The per-app page: its local extensions, the store's extensions for the app, and launching. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough for every row
public class PackageLauncherActivityTest {
    private static final String APP = "com.example.puzzle";
    private final MyApp app = MyApp.getApp();
    /**
     * Static, so the seed directory is built once and reused by every test in the class.
     */
    private static File seed;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Removes any record of the app so that each test registers it afresh.
        LocalPackageRegistry.removePackage(APP);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        info.versionCode = 21;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = APP;
        info.applicationInfo.sourceDir = "/data/app/" + APP + "/base.apk";
        info.applicationInfo.nonLocalizedLabel = "拼图";
        // The package manager receives the app together with a launcher activity, so the sandbox
        // can install it and the launch test can check the started component.
        pm.installPackage(info);
        ComponentName main = new ComponentName(APP, APP + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        // 0 is the result the test requires from the sandbox install.
        assertEquals(0, SandboxAppManager.installApp(app, 0, APP));
        LocalPackageRegistry.getPackage(APP); // registers the box's app, as the home screen does
        if (seed == null) {
            seed = SeedApks.seedDir();
        }
        server = new BackendServer(seed);
        System.setProperty("dualapp.api.url", server.start());
    }

    @After
    public void tearDown() {
        // Logging out keeps the store test's login from carrying into the next test.
        AppUserConfig.getInstance().loginOut();
        server.stop();
        System.clearProperty("dualapp.api.url");
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each running 20 ms of looper time and sleeping 10 ms of real time,
        // which is about 10 s of looper time in all. The condition is asserted at the end, so a
        // timeout fails there.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A downloaded plugin of the app, under an older name than the store's. */
    private LocalPluginInfo downloadedPlugin(int verCode) throws Exception {
        // Every call writes the same speed.apk in the files dir, so a second call within one test
        // replaces the first file.
        File apk = new File(app.getFilesDir(), "speed.apk");
        // Builds an APK for the plugin package with the given version code.
        SeedApks.build(apk, "com.example.speed", verCode);
        LocalPluginInfo plugin = new LocalPluginInfo("com.example.speed", verCode, apk.getPath());
        // Id 101 is the id the tests later look for in the started upgrade and in the download
        // records.
        plugin.setPluginId("101");
        plugin.setPluginName("旧名");
        plugin.setAuthor("拼图工坊");
        LocalPackageRegistry.savePluginInfo(APP, plugin);
        return plugin;
    }

    private static void downloadedScript(String id, String name) {
        LocalScriptInfo script = new LocalScriptInfo();
        script.setId(id);
        // Scripts are stored at version 1, and getScriptInfo reads them back by id and that
        // version.
        script.verCode = 1;
        script.setName(name);
        LocalPackageRegistry.saveScriptInfo(APP, script);
    }

    private ActivityController<PackageLauncherActivity> open() {
        Intent intent = new Intent(app, PackageLauncherActivity.class)
                .putExtra("local_package_info_tag", LocalPackageRegistry.getPackage(APP));
        return Robolectric.buildActivity(PackageLauncherActivity.class, intent).setup();
    }

    /** The list of the page's local (0) or store (1) tab. */
    private static RecyclerView list(PackageLauncherActivity page, int tab) {
        // Relies on the fragment manager listing the local tab first and the store tab second.
        Fragment fragment = page.getSupportFragmentManager().getFragments().get(tab);
        return fragment.getView().findViewById(R.id.lv_content);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // A RecyclerView's children are only the rows that are laid out, which is why the class
        // asks for a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_extent_app_title);
            // Rows without a title view are skipped.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_extent_app_title);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // The failure message includes the titles that were shown.
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    /** The script toggles of the expanded built-in assistant ("按键机器人"), by script name. */
    private static View scriptToggle(RecyclerView list, String name) {
        // The script list lives inside the assistant's row and has rows only once that row is
        // expanded.
        RecyclerView scripts = row(list, "按键机器人").findViewById(R.id.rv_scripts);
        for (int i = 0; i < scripts.getChildCount(); i++) {
            View script = scripts.getChildAt(i);
            if (name.equals(((TextView) script.findViewById(R.id.tv_plugin_name)).getText().toString())) {
                return script.findViewById(R.id.tb_plugin_select);
            }
        }
        throw new AssertionError("no script " + name);
    }

    @Test
    public void theLocalListMergesTheStoresDataAndRemembersTheChoice() throws Exception {
        // The plugin is stored at version 2 while the store offers 3. Script 201 gets a name that
        // the store later replaces, while 202 keeps its name.
        downloadedPlugin(2);
        downloadedScript("201", "旧脚本名");
        downloadedScript("202", "旧版拼图脚本");
        ActivityController<PackageLauncherActivity> controller = open();
        RecyclerView local = list(controller.get(), 0);
        // The plugin's row shows the store's name only after the store's data has been merged in.
        idleUntil(() -> titles(local).contains("变速器"));
        assertEquals(Arrays.asList("变速器", "按键机器人", "内存搜索器", "时间变速器"), titles(local));
        // The merge also rewrites the registry records with the store's names.
        assertEquals("变速器", LocalPackageRegistry.getPluginInfo(APP, "com.example.speed").getPluginName());
        assertEquals("自动拼图脚本", LocalPackageRegistry.getScriptInfo(APP, "201", 1).getName());
        // The store has version 3 of the plugin: it is downloaded again.
        boolean upgrade = false;
        // Drains every started service; upgrade becomes true and stays true once any of them asks,
        // with action code 3, for plugin 101 at version 3.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            Bundle data = started.getBundleExtra("extra_data");
            upgrade |= started.getIntExtra("perform_action_code", -1) == 3 && "101".equals(data.getString("extId"))
                    && data.getInt("verCode") == 3;
        }
        assertTrue(upgrade);

        // Choose the assistant with one of its two scripts, leave the page and open it again.
        row(local, "按键机器人").performClick();
        // Tapping the row expands it; the wait also needs both scripts laid out before one of them
        // is toggled.
        idleUntil(() -> row(local, "按键机器人").findViewById(R.id.script_layout).isShown()
                && ((RecyclerView) row(local, "按键机器人").findViewById(R.id.rv_scripts)).getChildCount() == 2);
        // After this tap only script 201 remains chosen, as the record shows below.
        scriptToggle(local, "旧版拼图脚本").performClick();
        // Destroying the page writes the choices into the registry record.
        controller.pause().stop().destroy();
        LocalPackageInfo record = LocalPackageRegistry.getPackage(APP);
        // The assistant is stored as installed plugin id "1".
        assertEquals("1", record.getInstalledPluginId());
        assertEquals(new java.util.HashSet<>(Arrays.asList("201")), record.getSelectScriptIds());

        // A new page must restore the same choices from the record.
        RecyclerView again = list(open().get(), 0);
        idleUntil(() -> titles(again).contains("变速器") && row(again, "按键机器人").findViewById(R.id.script_layout).isShown()
                && ((RecyclerView) row(again, "按键机器人").findViewById(R.id.rv_scripts)).getChildCount() == 2);
        assertTrue(row(again, "按键机器人").findViewById(R.id.iv_extent_app_select).isSelected());
        assertFalse(row(again, "变速器").findViewById(R.id.iv_extent_app_select).isSelected());
        assertTrue(scriptToggle(again, "自动拼图脚本").isSelected());
        assertFalse(scriptToggle(again, "旧版拼图脚本").isSelected());
    }

    @Test
    public void theStoreListsWhatIsNotInstalledAndADownloadMovesItToTheLocalListWhereItCanBeDeleted() throws Exception {
        // Stores only a token, which is enough for the page to treat the user as logged in.
        AppUserConfig.getInstance().updateUserInfo(new UserInfoWrapper("token-1", new UserInfoBean()));
        PackageLauncherActivity page = open().get();
        page.findViewById(R.id.tv_tab_more).performClick();
        RecyclerView store = list(page, 1);
        // At least three rows are needed so that the first three can be compared.
        idleUntil(() -> titles(store).size() >= 3);
        // Taken-down extensions and the built-ins are not offered; the paid one shows its price.
        assertEquals(Arrays.asList("变速器", "高级皮肤", "自动拼图脚本"), titles(store).subList(0, 3));
        assertEquals("50积分", ((TextView) row(store, "高级皮肤").findViewById(R.id.tv_plugin_download)).getText().toString());

        // Discards the services the page started while loading, so the next started service is the
        // one caused by the tap.
        while (shadowOf(app).getNextStartedService() != null) {
            // the start-up actions
        }
        // A paid one is refused (not bought): the answer comes back and the row shows its price again.
        TextView paid = row(store, "高级皮肤").findViewById(R.id.tv_plugin_download);
        paid.performClick();
        // The label changes as soon as the tap happens, before the service runs.
        assertEquals("下载中", paid.getText().toString());
        // Runs the captured action in a real CommonService with flags 0 and start id 1; the server
        // refuses the unbought item and its answer puts the price back on the label.
        Robolectric.buildService(CommonService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idleUntil(() -> "50积分".equals(((TextView) row(store, "高级皮肤").findViewById(R.id.tv_plugin_download)).getText().toString()));

        row(store, "变速器").findViewById(R.id.tv_plugin_download).performClick();
        Intent action = shadowOf(app).getNextStartedService();
        // This time the action downloads the plugin.
        Robolectric.buildService(CommonService.class, action).create().startCommand(0, 1);
        // A downloaded extension leaves the store list.
        idleUntil(() -> !titles(store).contains("变速器"));
        assertEquals("下载完成，请在本地小程序查看", ShadowToast.getTextOfLatestToast());
        // The registry now holds the plugin under the store's id.
        assertEquals("101", LocalPackageRegistry.getPluginInfo(APP, "com.example.speed").getPluginId());

        page.findViewById(R.id.tv_tab_local).performClick();
        RecyclerView local = list(page, 0);
        // Both of the tab's loaders are done (the later one would bring the deleted plugin back).
        Fragment localTab = page.getSupportFragmentManager().getFragments().get(0);
        idleUntil(() -> titles(local).contains("变速器") && !localTab.getLoaderManager().hasRunningLoaders());

        // A long press deletes it: file, record and download go.
        String file = LocalPackageRegistry.getPluginInfo(APP, "com.example.speed").getPluginFilePath();
        // The long press opens a confirm dialog, and tv_sure confirms it.
        row(local, "变速器").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        idleUntil(() -> !titles(local).contains("变速器"));
        // Deleting removes the APK file, the registry record and the download task.
        assertFalse(new File(file).exists());
        assertNull(LocalPackageRegistry.getPluginInfo(APP, "com.example.speed"));
        assertNull(DownloadHelper.getTask("101"));
    }

    /** How many of the store tabs' download listeners the download manager holds. */
    private static long storeListeners() throws Exception {
        // Reads the manager's private observer and then that object's private listeners list, both
        // by field name; renaming either field makes this throw NoSuchFieldException.
        Field observer = DownloadManager.class.getDeclaredField("observer");
        observer.setAccessible(true);
        Object listeners = observer.get(DownloadManager.getInstance());
        Field list = listeners.getClass().getDeclaredField("listeners");
        list.setAccessible(true);
        // Counts only listeners whose class is nested in MoreExtensionFragment, so listeners from
        // other code do not affect the count.
        return ((List<?>) list.get(listeners)).stream()
                .filter(listener -> listener.getClass().getEnclosingClass() == MoreExtensionFragment.class).count();
    }

    @Test
    public void aClosedPageNoLongerListensToDownloads() throws Exception {
        // The count is taken first because the manager is one per process, and other tests may
        // have left their own listeners in it.
        long before = storeListeners();
        ActivityController<PackageLauncherActivity> page = open();
        page.get().findViewById(R.id.tv_tab_more).performClick();
        idleUntil(() -> titles(list(page.get(), 1)).contains("变速器"));
        page.pause().stop().destroy();
        // Destroying the page must remove the store tab's listener again.
        assertEquals(before, storeListeners());
    }

    @Test
    public void theLocalListShowsAgainInANewViewOfTheSameTab() throws Exception {
        PackageLauncherActivity page = open().get();
        Fragment localTab = page.getSupportFragmentManager().getFragments().get(0);
        idleUntil(() -> titles(list(page, 0)).contains("按键机器人"));
        // Detaching and then attaching makes the fragment build a new view, and commitNow runs
        // each step at once.
        page.getSupportFragmentManager().beginTransaction().detach(localTab).commitNow();
        page.getSupportFragmentManager().beginTransaction().attach(localTab).commitNow();
        // The list is looked up again from the new view, since the old view is no longer shown.
        RecyclerView again = localTab.getView().findViewById(R.id.lv_content);
        idleUntil(() -> titles(again).contains("按键机器人"));
    }

    @Test
    public void downloadingWhileLoggedOutOpensLogin() throws Exception {
        PackageLauncherActivity page = open().get();
        page.findViewById(R.id.tv_tab_more).performClick();
        RecyclerView store = list(page, 1);
        idleUntil(() -> titles(store).contains("变速器"));
        while (shadowOf(app).getNextStartedService() != null) {
            // the start-up actions
        }
        // While logged out, the download tap opens login and starts no service.
        row(store, "变速器").findViewById(R.id.tv_plugin_download).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void launchingPutsTheChosenPluginAloneIntoTheBoxAndStartsTheApp() throws Exception {
        LocalPluginInfo plugin = downloadedPlugin(3);
        // An empty stale plugin file is installed into the sandbox for the app first, and
        // launching must replace it.
        File stale = new File(app.getFilesDir(), "stale.apk");
        stale.createNewFile();
        SandboxAppManager.installPluginFromFile(app, 0, APP, stale);
        PackageLauncherActivity page = open().get();
        RecyclerView local = list(page, 0);
        idleUntil(() -> titles(local).contains("变速器"));
        // Tapping the row chooses this plugin for the launch.
        row(local, "变速器").performClick();
        page.findViewById(R.id.tv_launch).performClick();

        // Only the chosen plugin's file name is installed; the stale file is gone.
        assertEquals(new java.util.HashSet<>(Arrays.asList(new File(plugin.getPluginFilePath()).getName())),
                SandboxAppManager.getInstalledPluginNames(app, APP, 0));
        assertEquals("101", LocalPackageRegistry.getPackage(APP).getInstalledPluginId());
        // The launch starts the app's own launcher activity.
        assertEquals(new ComponentName(APP, APP + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());
    }
}
