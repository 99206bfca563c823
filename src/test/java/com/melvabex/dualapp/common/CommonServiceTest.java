/*
 * Exercises CommonService's numbered actions against a local BackendServer that serves the seed
 * directory. The static start helpers, such as startAction and startAction3WithData, only record
 * startService intents that carry a perform_action_code. The test drains those intents with
 * startedActions and runs each one through the ServiceController in run, the way the system would.
 * The work finishes asynchronously, so each test polls with idleUntil for its visible result. The
 * static caches and the logged-in user outlive a test and are reset in stopServer.
 */
package com.melvabex.dualapp.common;

import static com.download.DownloadButtonTest.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvabex.dualapp.ConfigStore;
import com.melvabex.dualapp.FileDownloads;
import com.melvabex.dualapp.FilteredActionListener;
import com.melvabex.dualapp.JsonParser;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.download.DownloadHelper;
import com.melvabex.dualapp.mine.beans.UserInfoBean;
import com.melvabex.dualapp.mine.beans.UserInfoWrapper;
import com.melvabex.dualapp.mine.database.AdConfigCache;
import com.melvabex.dualapp.mine.database.AppPrefsStore;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.mine.task.activity.TaskFinishActivity;
import com.melvabex.dualapp.mine.task.bean.TaskRewardsBean;
import com.melvabex.dualapp.packagelauncher.bean.DownLoadInfoResponse;
import com.melvabex.dualapp.server.BackendServer;
import com.melvabex.dualapp.server.SeedApks;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommonServiceTest {
    /**
     * Directory of seed data that the server serves; tests also read it directly to compare
     * downloaded bytes.
     */
    private File seed;
    private BackendServer server;
    private ServiceController<CommonService> service;
    /** What MyApp started. */
    private List<Intent> startUp;

    @Before
    public void startServer() throws Exception {
        seed = SeedApks.seedDir();
        server = new BackendServer(seed);
        // server.start() returns the base address, and the app code finds the server through this
        // system property.
        System.setProperty("dualapp.api.url", server.start());
        service = Robolectric.buildService(CommonService.class).create();
        // Draining the application's own start-up starts here means that a later startedActions
        // call returns only the actions a test triggers itself.
        startUp = startedActions();
    }

    @After
    public void stopServer() {
        // The service is destroyed before the server stops. The static stringCache and
        // adTasksByPackage are cleared because they would otherwise carry one test's downloads
        // into the next.
        service.destroy();
        server.stop();
        System.clearProperty("dualapp.api.url");
        CommonService.stringCache.clear();
        CommonService.adTasksByPackage.clear();
        // Logging out clears whatever user action6 stored.
        AppUserConfig.getInstance().loginOut();
    }

    /** The actions started since the last call, taken from the recorded startService calls. */
    private static List<Intent> startedActions() {
        List<Intent> started = new ArrayList<>();
        // getNextStartedService removes each intent as it returns it and gives null once the queue
        // is empty, so one pass empties the record.
        for (Intent next; (next = shadowOf(MyApp.getApp()).getNextStartedService()) != null; ) {
            started.add(next);
        }
        return started;
    }

    /** Runs each action in the service, the way the system would, and gives their codes. */
    private List<Integer> run(List<Intent> actions) {
        List<Integer> codes = new ArrayList<>();
        for (Intent action : actions) {
            // -1 marks an intent that carries no action code, so an unexpected start shows up in
            // the returned list.
            codes.add(action.getIntExtra("perform_action_code", -1));
            // The startId is the running count, 1 for the first action and 2 for the second, so
            // every command gets a distinct id.
            service.withIntent(action).startCommand(0, codes.size());
        }
        return codes;
    }

    @Test
    public void startUpActionsLeaveTheConfigsThePluginAdConfigAndRewardPicturesWhereTheirReadersLook() throws Exception {
        // The application's start-up asks for exactly these five actions, in this order.
        assertEquals(Arrays.asList(0, 2, 4, 5, 12), run(startUp));
        // Both cached strings and the plugin ad config are filled on background threads, so the
        // test waits until all of them are present.
        idleUntil(() -> CommonService.stringCache.size() == 2 && AdConfigCache.getPluginAdConfig() != null);

        assertTrue(CommonService.initialized);
        assertTrue(ConfigStore.getConfig().getData().getPackageBlackList().contains("com.android.vending"));
        assertTrue(AdConfigCache.isAdConfigLoaded());
        assertEquals(120, AdConfigCache.getListRefreshDelayTime());
        assertEquals("看视频领积分", AdConfigCache.getAdConfig().getData().getBaidu().getPageTitle());
        // The extend entry is looked up by the plugin's package name; its aid comes from the seed
        // ad config.
        assertEquals("g1001", AdConfigCache.getAdExtend("com.example.adplugin").getAid());
        // The cached "score" entry is a local file path, and its bytes must equal the seed
        // picture, so the whole file was written.
        assertArrayEquals(Files.readAllBytes(new File(seed, "files/task_reward_score.png").toPath()),
                Files.readAllBytes(new File(CommonService.stringCache.get("score")).toPath()));
    }

    @Test
    public void aRewardPictureTheServerDoesNotHoldIsNoFile() {
        File dir = new File(MyApp.getApp().getFilesDir(), "taskRewardPics");
        // For a URL the server holds no file for, downloadFile gives null and leaves no file named
        // "gone" in the pictures directory.
        assertNull(FileDownloads.downloadFile(server.fileUrl("task_reward_gone.png"), dir.getPath(), "gone"));
        assertFalse(new File(dir, "gone").exists());
    }

    @Test
    public void action1OpensTheCelebrationWithItsTilesAndTapsCloseIt() throws Exception {
        // Two reward tiles: only the first has a picture URL, which points at the test server,
        // while the second has just a description.
        TaskRewardsBean claimed = JsonParser.fromJson("{rc:0,data:{rewards:[{id:'score',picUrl:'"
                + server.fileUrl("task_reward_score.png") + "',desc:'积分 x10'},{id:'mod',desc:'MOD解锁 x2'}]}}", TaskRewardsBean.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", claimed);
        // The bundle is only recorded as a service start here; run executes it, and the
        // celebration activity is started later from the app context, so the test waits for it.
        CommonService.startAction1WithData(bundle);
        run(startedActions());
        idleUntil(() -> shadowOf(MyApp.getApp()).peekNextStartedActivity() != null);

        Intent opened = shadowOf(MyApp.getApp()).getNextStartedActivity();
        ActivityController<TaskFinishActivity> controller = Robolectric.buildActivity(TaskFinishActivity.class, opened).setup();
        TaskFinishActivity activity = controller.get();
        // Focus is given the way the system gives it once the window shows.
        controller.windowFocusChanged(true);
        RelativeLayout root = activity.findViewById(R.id.root);
        int views = root.getChildCount();
        activity.findViewById(R.id.tv_task_finish_sure).performClick();
        // Confirming appends one view per reward after the existing children, so the tile for
        // reward i sits at index views + i.
        assertEquals(views + 2, root.getChildCount());
        assertEquals("积分 x10", ((TextView) root.getChildAt(views).findViewById(R.id.tv_task_finish_value)).getText().toString());
        assertEquals("MOD解锁 x2", ((TextView) root.getChildAt(views + 1).findViewById(R.id.tv_task_finish_value)).getText().toString());

        // 1200 ms after the tiles appear, a tap on the root is accepted but does not finish at
        // once. The activity is finishing only after a further 1000 ms, 2200 ms in all.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1200));
        root.performClick();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void action6RefreshesTheStoredUserAndKeepsTheToken() throws Exception {
        UserInfoBean stale = new UserInfoBean();
        stale.setNickname("旧昵称");
        // The token is the one the seed server knows, so it answers with the seed user 双开用户, whose
        // score is 120, replacing the stale nickname.
        AppUserConfig.getInstance().updateUserInfo(new UserInfoWrapper("seed-token-13800138000", stale));
        CommonService.startAction(6);
        run(startedActions());
        // The test polls the persisted copy, since that is what the later assertions read.
        idleUntil(() -> {
            UserInfoWrapper saved = AppPrefsStore.getInstance(MyApp.getApp()).loadUserInfo();
            return saved != null && "双开用户".equals(saved.getUserInfoBean().getNickname());
        });

        UserInfoWrapper stored = AppPrefsStore.getInstance(MyApp.getApp()).loadUserInfo();
        assertEquals("双开用户", AppUserConfig.getInstance().getUserNickName());
        assertEquals("双开用户", stored.getUserInfoBean().getNickname());
        assertEquals(120, stored.getUserInfoBean().getScore());
        // The refresh replaces the profile but keeps the token that was stored before it.
        assertEquals("seed-token-13800138000", stored.getToken());
    }

    @Test
    public void action3EnqueuesTheDownloadAndTellsTheListenerAlsoOfARefusal() throws Exception {
        final List<Bundle> results = new CopyOnWriteArrayList<>();
        // The listener is built for code 3; dispatchEvent(4) below shows that other codes do not
        // reach it.
        FilteredActionListener listener = new FilteredActionListener(3) {
            @Override
            public void onResult(int code, Object result) {
                results.add((Bundle) result);
            }
        };
        CommonService.register(listener);
        // Two requests differ only in extId and isTrial: 101 with isTrial 1 is accepted (rc 0),
        // and 102 with isTrial 0 is refused (rc 3).
        CommonService.startAction3WithData(extension("101", 1));
        CommonService.startAction3WithData(extension("102", 0));
        run(startedActions());
        idleUntil(() -> results.size() == 2);

        assertEquals("101", results.get(0).getString("extId"));
        assertEquals(0, ((DownLoadInfoResponse) results.get(0).getSerializable("response")).getRc());
        // An accepted request enqueues a DownloadHelper task keyed by extId, pointing at the
        // server's file URL for the extension.
        assertEquals(server.fileUrl("com.example.speed.apk"), DownloadHelper.getTask("101").getUrl());
        // The task's extra is JSON that carries the target package and the isBuy and isTrial flags
        // from the bundle.
        JSONObject extra = new JSONObject(DownloadHelper.getTask("101").getExtra());
        assertEquals("com.example.puzzle", extra.getString("packageName"));
        assertEquals(0, extra.getInt("isBuy"));
        assertEquals(1, extra.getInt("isTrial"));
        assertEquals("102", results.get(1).getString("extId"));
        assertEquals(3, ((DownLoadInfoResponse) results.get(1).getSerializable("response")).getRc());
        // A refused request still reaches the listener but enqueues no task.
        assertNull(DownloadHelper.getTask("102"));

        // Event 4 is filtered out and event 3 comes after unregistering, so the count stays at
        // two.
        CommonService.dispatchEvent(4, new Bundle());
        CommonService.unregister(listener);
        CommonService.dispatchEvent(3, new Bundle());
        assertEquals(2, results.size());
    }

    /** The bundle the per-app page's download button sends. */
    private static Bundle extension(String extId, int isTrial) {
        Bundle bundle = new Bundle();
        bundle.putString("extId", extId);
        bundle.putInt("verCode", 3);
        bundle.putString("name", "变速器");
        bundle.putInt("downloadType", 1);
        bundle.putString("appPkgName", "com.example.puzzle");
        bundle.putInt("appVerCode", 21);
        bundle.putString("pageName", "MoreExtensionFragment");
        bundle.putInt("authLevel", 2);
        bundle.putInt("price", 0);
        bundle.putInt("status", 1);
        bundle.putSerializable("imgs", new ArrayList<>(Arrays.asList("http://127.0.0.1/a.png")));
        bundle.putString("desc", "加速游戏");
        bundle.putInt("isBuy", 0);
        bundle.putInt("isTrial", isTrial);
        bundle.putString("author", "示例作者");
        return bundle;
    }
}
