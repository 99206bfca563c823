/*
 * Exercises the home screen's extension tab, with its cloud, local and discovery pages, against a
 * BackendServer that serves seed APKs and holds a JSON state the tests read and change. Setup
 * empties DownloadManager's activeTasks, points the client at the server through dualapp.api.url,
 * logs in with a fixed token and puts one app in the box. Helpers pick published extensions from
 * the server state, download them through DownloadHelper until the box's registry lists them,
 * upload them by a direct API call, open a page of the tab and open a row's popup menu, and
 * confirm taps the sure button of the newest dialog. The tests then drive rows, menus, toasts and
 * dialogs and check the lists, files and server state.
 */
package com.melvabex.dualapp;

import static com.download.DownloadButtonTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.download.DownloadManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvabex.dualapp.download.DownloadHelper;
import com.melvabex.dualapp.extension.activity.ExtensionSelectedAppActivity;
import com.melvabex.dualapp.extension.activity.ExtensionSelectedFileScriptActivity;
import com.melvabex.dualapp.extension.bean.ExtensionPluginInfo;
import com.melvabex.dualapp.mine.RewardTasksTest;
import com.melvabex.dualapp.mine.activity.LoginActivity;
import com.melvabex.dualapp.mine.beans.UserInfoBean;
import com.melvabex.dualapp.mine.beans.UserInfoWrapper;
import com.melvabex.dualapp.mine.database.AppUserConfig;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * The home's extension tab: local, cloud and discovery lists, upload to the cloud, the pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionTabTest {
    /**
     * The one app put in the box during setup; extensions are chosen and registered against it.
     */
    private static final String APP = "com.example.puzzle";
    /**
     * The token every login here uses, set again after tests that log out.
     */
    private static final String TOKEN = "seed-token-13800138000";
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Downloads that earlier tests left in the manager point at their stopped servers.
        Field tasks = DownloadManager.class.getDeclaredField("activeTasks");
        // Reflection is used since this test lives outside the com.download package, where
        // activeTasks is reached directly.
        tasks.setAccessible(true);
        ((List<?>) tasks.get(DownloadManager.getInstance())).clear();
        server = new BackendServer(SeedApks.seedDir());
        System.setProperty("dualapp.api.url", server.start());
        // Setup logs in, so tests that need a logged-out user call loginOut themselves.
        AppUserConfig.getInstance().updateUserInfo(new UserInfoWrapper(TOKEN, new UserInfoBean()));
        // Puts APP in the box under the name 拼图, which the pickers and downloads then look up.
        HomeScreenTest.putInBox(APP, "拼图");
        LocalPackageRegistry.getAllPackages();
    }

    @After
    public void stopServer() {
        // Logging out first keeps the stored token out of the next test, whatever state the server
        // is in.
        AppUserConfig.getInstance().loginOut();
        server.stop();
        System.clearProperty("dualapp.api.url");
    }

    /** The first of the server's downloadable extensions for the app that passes the test. */
    private List<JsonObject> exts(Predicate<JsonObject> test) {
        // Returns every match, in the server state's order, so callers pick entries by index.
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : server.state.getAsJsonArray("exts")) {
            JsonObject ext = element.getAsJsonObject();
            // Only entries with a file and status 1 count as downloadable.
            if (ext.has("file") && ext.get("status").getAsInt() == 1 && test.test(ext)) {
                found.add(ext);
            }
        }
        return found;
    }

    /** Downloads the extension as the app does, until the box records it. */
    private void download(JsonObject ext) throws Exception {
        String id = ext.get("extId").getAsString();
        // extCType 1 marks a script; any other value is treated as a plugin, which also picks task
        // type 1 for plugins and 3 for scripts.
        boolean plugin = ext.get("extCType").getAsInt() != 1;
        DownloadHelper.enqueueTask(server.fileUrl(ext.get("file").getAsString()), ext.get("appPkgName").getAsString(),
                ext.get("title").getAsString(), "拼图", ext.get("verCode").getAsInt(), id, plugin ? 1 : 3, false,
                ext.get("author").getAsString(), 0, 0, 0, 1, ext.get("authLevel").getAsInt(), "", new ArrayList<String>());
        // Done only when the task is complete (status 5) and the registry lists it: plugins by
        // package name, scripts by id and version.
        idleUntil(() -> DownloadHelper.getTask(id) != null && DownloadHelper.getTask(id).getStatus() == 5
                && (plugin ? LocalPackageRegistry.getPluginInfo(APP, ext.get("pkgName").getAsString()) != null
                : LocalPackageRegistry.getScriptInfo(APP, id, ext.get("verCode").getAsInt()) != null));
    }

    private void upload(JsonObject ext) throws Exception {
        // Marks the extension as uploaded on the server without the UI; the id is spliced into the
        // JSON text without escaping.
        ApiClient.request("/freespace/ext/upload_ext_cloud", "{\"extId\":\"" + ext.get("extId").getAsString() + "\"}");
    }

    /** Opens the home and taps the extension tab at the position (0 cloud, 1 local, 2 discovery). */
    private View openTab(int position) {
        // Each call builds a new MainActivity, so the page shows what the server and registry hold
        // at that moment.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.tb_extension)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExtensionFragment tab = (ExtensionFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_extension);
        // The child fragments are taken in page order, so position also indexes getFragments.
        return tab.getChildFragmentManager().getFragments().get(position).getView();
    }

    /** Taps the row's "more" and returns the popup it opens. */
    private static ItemPopupWindow menuOf(ListView list, int row) {
        // Builds the row view fresh from the adapter rather than using one on screen; the popup is
        // then found as the application's latest popup window.
        View view = list.getAdapter().getView(row, null, list);
        view.findViewById(R.id.iv_more_action).performClick();
        return (ItemPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Linear search by extId, giving -1 when absent, which the tests use in their >= 0 checks.
     */
    private static int rowOf(ListView list, int extId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ExtensionPluginInfo) list.getAdapter().getItem(i)).extId == extId) {
                return i;
            }
        }
        return -1;
    }

    private static void confirm() {
        // Acts on whichever dialog was shown last, so it must directly follow the tap that opens
        // the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void theLocalTabListsTheBoxsExtensionsWithCloudStatePagesByTenAndDeletes() throws Exception {
        // The first published plugin (extCType 2) for APP.
        JsonObject plugin = exts(e -> e.get("extCType").getAsInt() == 2 && APP.equals(e.get("appPkgName").getAsString())).get(0);
        int pluginId = plugin.get("extId").getAsInt();
        // Eleven scripts, then the plugin (the newest, listed first); the first script is 950,000
        // bytes, which shows as 1.0MB.
        for (int i = 0; i < 11; i++) {
            File file = new File(MyApp.getApp().getFilesDir(), "script" + i + ".txt");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Only the first script is large; the other ten are 10 bytes each.
                out.write(new byte[i == 0 ? 950000 : 10]);
            }
            LocalScriptInfo script = new LocalScriptInfo();
            script.setId("" + (9000 + i));
            script.setName("脚本" + i);
            script.setFilePath(file.getPath());
            LocalPackageRegistry.saveScriptInfo(APP, script);
        }
        download(plugin);
        upload(plugin);
        File pluginFile = new File(DownloadHelper.getTask(pluginId + "").getPath());

        ListView list = openTab(1).findViewById(R.id.lv_download_history);
        // Ten rows make the first page; waiting also for the plugin's isUploadExt flag ensures the
        // cloud state has been merged in.
        idleUntil(() -> list.getAdapter().getCount() == 10 && rowOf(list, pluginId) >= 0
                && ((ExtensionPluginInfo) list.getAdapter().getItem(rowOf(list, pluginId))).isUploadExt);
        // Uploaded already: the menu offers no upload.
        ItemPopupWindow menu = menuOf(list, rowOf(list, pluginId));
        // item1 is the upload action, which is disabled for an extension already uploaded.
        assertFalse(menu.item1View.isEnabled());

        // item2 deletes after confirmation, removing the row, the downloaded file, the download
        // task and the registry entry.
        menu.item2View.performClick();
        confirm();
        assertEquals(9, list.getAdapter().getCount());
        assertFalse(pluginFile.exists());
        assertNull(DownloadHelper.getTask(pluginId + ""));
        assertNull(LocalPackageRegistry.getPluginInfo(APP, plugin.get("pkgName").getAsString()));
        // The next page starts after the rows shown: all eleven scripts are reached.
        list.setSelection(8);
        // Nine scripts remain shown; if the next page began at offset 10, counting the deleted
        // plugin, one script would be skipped and the count would stop at 10 instead of 11.
        idleUntil(() -> list.getAdapter().getCount() == 11);
        // Row for id 9000, the 950,000-byte script.
        assertEquals("大小: 1.0MB", ((TextView) list.getAdapter().getView(rowOf(list, 9000), null, list)
                .findViewById(R.id.tv_plugin_author)).getText().toString());
    }

    @Test
    public void anExtensionTheServerLeavesOutLeavesTheOthersTheirServerState() throws Exception {
        LocalScriptInfo script = new LocalScriptInfo();
        script.setId("9000");
        script.setName("脚本");
        script.setFilePath("script.txt");
        LocalPackageRegistry.saveScriptInfo(APP, script);
        // A plugin the server no longer knows, listed before the script.
        LocalPluginInfo gone = new LocalPluginInfo("com.example.puzzle.gone", 1, "gone.apk");
        gone.setPluginId("9001");
        LocalPackageRegistry.savePluginInfo(APP, gone);
        // The server's answer covers only 9000, leaving out the plugin 9001 that the box lists
        // before it.
        server.handle("/freespace/ext/get_local_info", call -> BackendServer.ok(JsonParser.parseString(
                "{\"extsInfo\":[{\"extId\":9000,\"status\":1,\"isUploadCloud\":true}]}").getAsJsonObject()));

        ListView list = openTab(1).findViewById(R.id.lv_download_history);
        // Passing needs 9000 to still get its isUploadCloud state although a row before it had no
        // server entry.
        idleUntil(() -> rowOf(list, 9000) >= 0 && ((ExtensionPluginInfo) list.getAdapter().getItem(rowOf(list, 9000))).isUploadExt);
    }

    @Test
    public void theTabsStayThreeWhenTheirViewIsMadeAgain() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager manager = home.getSupportFragmentManager();
        Fragment tab = manager.findFragmentById(R.id.fl_extension);
        // Detaching and attaching rebuilds the fragment's view; the pager and tab strip must still
        // hold three entries, not six.
        manager.beginTransaction().detach(tab).commitNow();
        manager.beginTransaction().attach(tab).commitNow();
        assertEquals(3, ((ViewPager) tab.getView().findViewById(R.id.vp_extension)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) tab.getView().findViewById(R.id.tb_extension)).getChildCount());
    }

    @Test
    public void uploadingNeedsLoginThenMarksTheExtensionAndTheCloudTabShowsIt() throws Exception {
        JsonObject script = exts(e -> e.get("extCType").getAsInt() == 1 && APP.equals(e.get("appPkgName").getAsString())).get(0);
        int scriptId = script.get("extId").getAsInt();
        download(script);
        // Logged out after the download, so only the upload meets the missing login.
        AppUserConfig.getInstance().loginOut();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.tb_extension)).getChildAt(1).performClick();
        ExtensionFragment tab = (ExtensionFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_extension);
        ListView list = tab.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.lv_download_history);
        idleUntil(() -> rowOf(list, scriptId) >= 0);

        // Without a login the upload action toasts 请先登录 and starts LoginActivity.
        menuOf(list, rowOf(list, scriptId)).item1View.performClick();
        idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        AppUserConfig.getInstance().updateUserInfo(new UserInfoWrapper(TOKEN, new UserInfoBean()));
        // The menu is opened again because each menuOf call builds a new popup from the adapter.
        menuOf(list, rowOf(list, scriptId)).item1View.performClick();
        idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((ExtensionPluginInfo) list.getAdapter().getItem(rowOf(list, scriptId))).isUploadExt);
        // Once the row is marked uploaded, a fresh menu offers no upload.
        assertFalse(menuOf(list, rowOf(list, scriptId)).item1View.isEnabled());

        ((ViewGroup) home.findViewById(R.id.tb_extension)).getChildAt(0).performClick();
        // The same tab's child fragment is used because openTab would build a new home.
        ListView cloud = tab.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_cloud);
        idleUntil(() -> rowOf(cloud, scriptId) >= 0);
        // The cloud row shows the title the server holds for the script.
        assertEquals(script.get("title").getAsString(), ((TextView) cloud.getAdapter().getView(rowOf(cloud, scriptId), null, cloud)
                .findViewById(R.id.tv_plugin_title)).getText().toString());
    }

    @Test
    public void theCloudTabDeletesAnUploadAndStorageIsNotBoughtWithoutPaying() throws Exception {
        List<JsonObject> exts = exts(e -> true);
        // The first two published extensions are uploaded in order, so exts.get(1) is the newer
        // upload and must be row 0.
        upload(exts.get(0));
        upload(exts.get(1));
        int deleted = exts.get(1).get("extId").getAsInt();
        View page = openTab(0);
        ListView cloud = page.findViewById(R.id.lv_cloud);
        idleUntil(() -> cloud.getAdapter().getCount() == 2);
        // Newest upload first.
        assertEquals(0, rowOf(cloud, deleted));

        // Deletes row 0 after confirmation; the list drops to 1 at once, before the server's
        // answer toasts 删除成功.
        menuOf(cloud, 0).item2View.performClick();
        confirm();
        assertEquals(1, cloud.getAdapter().getCount());
        idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        String history = ApiClient.request("/freespace/ext/get_upload_history", "{}");
        // The comma after the id keeps an id such as 12 from matching inside 123.
        assertFalse(history.contains("\"extId\":" + deleted + ","));
        // The one left goes to the box through the download action; its answer ends the loading.
        menuOf(cloud, 0).item1View.performClick();
        // The download action shows a loading dialog that stays until the action has run.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent action = RewardTasksTest.runNextAction(3).getIntent();
        // The action's extra_data bundle must carry the remaining extension's id as a string.
        assertEquals(exts.get(0).get("extId").getAsString(), action.getBundleExtra("extra_data").getString("extId"));
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        // An empty cloud still shows the storage line and 扩容.
        menuOf(cloud, 0).item2View.performClick();
        // Deleting the last upload empties the list, which must still show the storage line
        // together with the notice.
        confirm();
        idleUntil(() -> noticeShown(page));
        assertTrue(page.findViewById(R.id.tv_container).isShown());
        // tv_buy_container opens a dialog listing offers; choosing the first without paying must
        // end with the unpaid toast.
        HomeScreenTest.tap(page.findViewById(R.id.tv_buy_container));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog offers = (AlertDialog) ShadowDialog.getLatestDialog();
        offers.getListView().performItemClick(null, 0, 0);
        idleUntil(() -> "未支付，购买没有完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The titles of the list's rows, as its adapter binds them. */
    private static List<String> titles(RecyclerView list) {
        // Binds every row into a fresh holder instead of reading on-screen children, so rows
        // outside the visible area count too.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            titles.add(((TextView) row.itemView.findViewById(R.id.tv_extent_app_title)).getText().toString());
        }
        // Sorted so the comparison ignores the order the adapter uses.
        Collections.sort(titles);
        return titles;
    }

    private static List<String> titlesOf(List<JsonObject> exts) {
        List<String> titles = new ArrayList<>();
        for (JsonObject ext : exts) {
            titles.add(ext.get("title").getAsString());
        }
        // Sorted the same way as titles, so the two lists compare equal whatever the source order.
        Collections.sort(titles);
        return titles;
    }

    /** Whether the page shows its empty or error notice. */
    private static boolean noticeShown(View page) {
        View image = page.findViewById(R.id.progressActivityImage);
        // A missing image view counts as no notice.
        return image != null && image.isShown();
    }

    @Test
    public void discoveryLeavesOutDownloadedOnesAndChangeGivesAnotherBatch() throws Exception {
        List<JsonObject> published = exts(e -> true);
        // The first published extension is downloaded, so discovery must leave it out.
        download(published.get(0));
        View page = openTab(2);
        RecyclerView list = page.findViewById(R.id.lv_find);
        // Only entry 1 remains, so the first batch holds entries 0 and 1.
        idleUntil(() -> titles(list).equals(titlesOf(published.subList(1, 2))));
        // The one left is paid: the server refuses its address, and its row turns back from 下载中.
        TextView button = list.getChildAt(0).findViewById(R.id.tv_plugin_download);
        button.performClick();
        // The label changes to 下载中 at once, before the server answers.
        assertEquals("下载中", button.getText().toString());
        RewardTasksTest.runNextAction(3);
        // Once the refused address comes back, the row's label returns to the price 50积分.
        idleUntil(() -> "50积分".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_plugin_download)).getText().toString()));

        // With the whole batch downloaded, the empty notice still offers 换一批.
        download(published.get(1));
        // With entries 0 and 1 both downloaded, the first batch is empty on a freshly opened page.
        View again = openTab(2);
        idleUntil(() -> noticeShown(again));
        HomeScreenTest.tap(again.findViewById(R.id.tv_change));
        RecyclerView next = again.findViewById(R.id.lv_find);
        // 换一批 must bring entries 2 and 3 as the next batch.
        idleUntil(() -> titles(next).equals(titlesOf(published.subList(2, 4))));
    }

    @Test
    public void downloadingForAnAppNotInTheBoxSaysSoAndLeavesTheButton() throws Exception {
        // The batch of the two extensions for an app that is not in the box.
        server.state.getAsJsonObject("exttab").addProperty("discoveryOffset", 3);
        // The offset is set before the page opens, so the first batch already uses it.
        RecyclerView list = openTab(2).findViewById(R.id.lv_find);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        TextView button = list.getChildAt(0).findViewById(R.id.tv_plugin_download);
        button.performClick();
        assertEquals("对应的应用没有安装", ShadowToast.getTextOfLatestToast());
        // After the toast the label must still read 下载, as before the tap.
        assertEquals("下载", button.getText().toString());
    }

    @Test
    public void thePickersReturnTheChosenAppAndFile() throws Exception {
        ExtensionSelectedAppActivity apps = Robolectric.buildActivity(ExtensionSelectedAppActivity.class).setup().get();
        ListView appList = apps.findViewById(R.id.lv_content);
        // The adapter holds one entry more than the apps in the box, so getCount() - 1 is 1 with
        // APP alone.
        assertEquals(1, appList.getAdapter().getCount() - 1);
        // Tapping the first entry returns APP's package and name to the caller with RESULT_OK.
        appList.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
        assertEquals(APP, shadowOf(apps).getResultIntent().getStringExtra("pkgName"));
        assertEquals("拼图", shadowOf(apps).getResultIntent().getCharSequenceExtra("appName").toString());

        File plugin = new File(MyApp.getApp().getFilesDir(), "hint.apk");
        // An empty file is enough, since the plugin list is checked by path only.
        new FileOutputStream(plugin).close();
        LocalPackageRegistry.savePluginInfo(APP, new LocalPluginInfo("com.example.puzzle.hint", 1, plugin.getPath()));
        File scripts = new File(MyApp.getApp().getFilesDir(), "scripts/" + APP);
        scripts.mkdirs();
        // A 3-byte script named auto.txt, listed under the name auto.
        try (FileOutputStream out = new FileOutputStream(new File(scripts, "auto.txt"))) {
            out.write("tap".getBytes("UTF-8"));
        }
        Intent intent = new Intent().putExtra("pkg_name_tag", APP);
        ExtensionSelectedFileScriptActivity files = Robolectric.buildActivity(ExtensionSelectedFileScriptActivity.class, intent).setup().get();
        ListView fileList = files.findViewById(R.id.lv_content);
        assertEquals("auto", ((ExtensionSelectedFileScriptActivity.TempFileInfo) fileList.getAdapter().getItem(0)).fileName);
        fileList.performItemClick(null, 0, 0);
        ExtensionSelectedFileScriptActivity.TempFileInfo chosen = (ExtensionSelectedFileScriptActivity.TempFileInfo)
                shadowOf(files).getResultIntent().getSerializableExtra("fileInfo");
        // The size is 3, the byte length of tap.
        assertEquals(3, chosen.fileSize);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest("tap".getBytes("UTF-8"))) {
            // %02x keeps the leading zero of each byte, giving 32 hex digits to compare with the
            // picker's MD5.
            md5.append(String.format("%02x", b));
        }
        assertEquals(md5.toString(), chosen.md5.toLowerCase());

        // pkg_type_tag 2 switches the same picker to plugins, whose first entry must be the path
        // of hint.apk.
        intent.putExtra("pkg_type_tag", 2);
        files = Robolectric.buildActivity(ExtensionSelectedFileScriptActivity.class, intent).setup().get();
        fileList = files.findViewById(R.id.lv_content);
        assertEquals(plugin.getPath(),
                ((ExtensionSelectedFileScriptActivity.TempFileInfo) fileList.getAdapter().getItem(0)).filePath);
    }
}
