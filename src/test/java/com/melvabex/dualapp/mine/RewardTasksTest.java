/*
 * Tests the task list, claiming rewards, the MOD unlock screen and the invite page, each against a
 * fresh BackendServer reached through the "dualapp.api.url" property, with a logout in teardown.
 * The static helpers are shared with AdTasksTest. waitFor polls while idling the main looper, call
 * makes API requests through ApiClient, and logIn stores a real server token. runNextAction runs
 * queued CommonService actions by code, openTaskList reaches the list the way a user does, and row
 * and status bind list rows afresh. Most steps are asynchronous, so each check waits on a visible
 * result rather than assuming an order.
 */
package com.melvabex.dualapp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvabex.dualapp.ApiClient;
import com.melvabex.dualapp.MainActivity;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.common.CommonService;
import com.melvabex.dualapp.mine.activity.LoginActivity;
import com.melvabex.dualapp.mine.activity.PersonalEditActivity;
import com.melvabex.dualapp.mine.activity.TaskListActivity;
import com.melvabex.dualapp.mine.activity.TaskUnlockedModActivity;
import com.melvabex.dualapp.mine.task.activity.InviteFriendActivity;
import com.melvabex.dualapp.mine.task.activity.TaskFinishActivity;
import com.melvabex.dualapp.mine.task.bean.TaskRewardsBean;
import com.melvabex.dualapp.mine.beans.UserInfoBean;
import com.melvabex.dualapp.mine.beans.UserInfoWrapper;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.server.BackendServer;
import com.melvabex.sdk.thirdbizlib.share.activity.ShareEventActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RewardTasksTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        System.setProperty("dualapp.api.url", server.start());
    }

    @After
    public void stopServer() {
        AppUserConfig.getInstance().loginOut();
        server.stop();
        System.clearProperty("dualapp.api.url");
    }

    /**
     * Checks the condition first, so one that already holds returns at once. Otherwise each pass
     * idles the main looper so posted UI callbacks run, then sleeps 10 ms to let server and
     * background threads move on. After 10000 ms the assert fails with "timed out".
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Wraps IOException as unchecked, so the call can be used inside waitFor lambdas, which as
     * BooleanSupplier cannot throw checked exceptions.
     */
    static JsonObject call(String path, String body) {
        try {
            return JsonParser.parseString(ApiClient.request(path, body)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Logs a phone in through the account endpoints, as the login screen does, and keeps the token. */
    static void logIn(BackendServer server, String phone) throws Exception {
        call("/freespace/user/send_code", "{\"telephone\":\"" + phone + "\"}");
        // The verification code is read from the server's smsCodes state, keyed by phone, instead
        // of from an SMS.
        String code = server.state.getAsJsonObject("smsCodes").get(phone).getAsString();
        JsonObject login = call("/freespace/user/login",
                "{\"type\":\"telephone\",\"telephone\":\"" + phone + "\",\"verCode\":\"" + code + "\"}");
        String token = login.getAsJsonObject("data").get("token").getAsString();
        // Only the token and an empty UserInfoBean are stored. The teardown's loginOut() clears
        // them again.
        AppUserConfig.getInstance().updateUserInfo(new UserInfoWrapper(token, new UserInfoBean()));
    }

    private static void clickRow(ListView list, int position) {
        // getChildAt counts only the visible children, so the adapter position is shifted by the
        // first visible one. For example, with position 4 on screen from row 2 onwards, the child
        // index is 2. Rows must be laid out, which is why callers scroll and idle first.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.ll_item).performClick();
    }

    /** Runs the next CommonService action with this code the app asked for, as the system would. */
    public static ServiceController<CommonService> runNextAction(int code) {
        Intent action;
        do {
            action = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("action " + code + " not started", action);
        } while (action.getIntExtra("perform_action_code", -1) != code);
        return Robolectric.buildService(CommonService.class, action).create().startCommand(0, 1);
    }

    /** Opens the task list through the home screen's tasks control. */
    static TaskListActivity openTaskList() throws InterruptedException {
        // Tapping the home screen's tasks control only records an activity start, so the list is
        // built from that recorded intent. It then waits until the adapter has rows, since the
        // tasks load asynchronously.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.tv_main_tasks).performClick();
        TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class, nextStarted(home)).setup().get();
        ListView list = tasks.findViewById(R.id.listId_content);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return tasks;
    }

    /** The row at position, bound afresh, as the list shows it. */
    static View row(TaskListActivity tasks, int position) {
        ListView list = tasks.findViewById(R.id.listId_content);
        // A null convertView makes the adapter inflate and bind a new view from its current data,
        // so a click on it runs the listeners bound for that position.
        return list.getAdapter().getView(position, null, list);
    }

    static TextView status(TaskListActivity tasks, int position) {
        return row(tasks, position).findViewById(R.id.txtId_task_status);
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loggedOutTheListShowsTheLoginHeaderAndATasksActionAsksForLogin() throws Exception {
        TaskListActivity tasks = openTaskList();
        ListView list = tasks.findViewById(R.id.listId_content);
        // Logged out there are 5 rows, row 0 being the login header. The logged-in test sees 4, so
        // the header shifts every task down by one.
        assertEquals(5, list.getAdapter().getCount());
        row(tasks, 0).findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(tasks).getComponent().getClassName());

        // Row 2 shows "去完成", but the tap still sends a logged-out user to LoginActivity, and the
        // MOD header stays GONE.
        assertEquals("去完成", status(tasks, 2).getText().toString());
        status(tasks, 2).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(tasks).getComponent().getClassName());
        assertEquals(View.GONE, tasks.findViewById(R.id.ll_mine_task_mod_header).getVisibility());
    }

    @Test
    public void loggedInTheListShowsTheStatesAndActionsOpenTheirScreens() throws Exception {
        logIn(server, "13900000002");
        TaskListActivity tasks = openTaskList();
        ListView list = tasks.findViewById(R.id.listId_content);
        // With no header row, index 0 is the new-user task itself.
        assertEquals(4, list.getAdapter().getCount());
        // The login made the new-user task claimable.
        assertEquals("可领取", status(tasks, 0).getText().toString());
        assertEquals("新手礼包", ((TextView) row(tasks, 0).findViewById(R.id.txtId_task_name)).getText().toString());

        // Rows 1 and 2 open the profile editor and the invite page, and each tap is checked
        // through the next started activity.
        status(tasks, 1).performClick();
        assertEquals(PersonalEditActivity.class.getName(), nextStarted(tasks).getComponent().getClassName());
        status(tasks, 2).performClick();
        assertEquals(InviteFriendActivity.class.getName(), nextStarted(tasks).getComponent().getClassName());
    }

    @Test
    public void claimingPaysOnceShowsTheTaskDoneAndOpensTheCelebration() throws Exception {
        logIn(server, "13900000003");
        TaskListActivity tasks = openTaskList();
        // The claim completes asynchronously; once the row reads "已完成", the header counts the two
        // MODs the reward paid.
        status(tasks, 0).performClick();
        waitFor(() -> "已完成".equals(status(tasks, 0).getText().toString()));
        TextView modCount = tasks.findViewById(R.id.tv_task_mod_count);
        assertEquals("你有 2 个MOD可以解锁", modCount.getText().toString());

        // The claim also queued CommonService action 1. Running it starts TaskFinishActivity with
        // the reward list, which is checked by peeking until the start is recorded.
        runNextAction(1);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent celebration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TaskFinishActivity.class.getName(), celebration.getComponent().getClassName());
        ArrayList<TaskRewardsBean.DataBean.RewardsBean> rewards =
                (ArrayList<TaskRewardsBean.DataBean.RewardsBean>) celebration.getSerializableExtra("celebrateRewardsData");
        assertEquals("MOD解锁 x2", rewards.get(0).getDesc());

        // A second claim of the same task through the API is refused with a message, and modCount
        // is still 2, so the reward was paid only once.
        JsonObject again = call("/freespace/task/get_reward", "{\"taskTypeId\":1,\"taskId\":\"101\"}");
        assertEquals("奖励已经领取过了", again.get("msg").getAsString());
        assertEquals(2, call("/freespace/task/get_task_list", "{}").getAsJsonObject("data").get("modCount").getAsInt());
    }

    /** Opens the MOD page from the task list's header, as a logged-in user with two MODs. */
    private Intent openModsFromTheList(TaskListActivity tasks) {
        View header = tasks.findViewById(R.id.ll_mine_task_mod_header);
        // The header is only visible to a logged-in user; the logged-out test sees it GONE.
        assertEquals(View.VISIBLE, header.getVisibility());
        header.performClick();
        return nextStarted(tasks);
    }

    private TaskListActivity listWithTwoMods(String phone) throws Exception {
        logIn(server, phone);
        // The login made the new-user task claimable; its reward is two MODs.
        assertEquals(0, call("/freespace/task/get_reward", "{\"taskTypeId\":1}").get("rc").getAsInt());
        return openTaskList();
    }

    @Test
    public void theModScreenListsGiftsPageByPageAllowsAtMostTheCountAndUnlocks() throws Exception {
        TaskListActivity tasks = listWithTwoMods("13900000001");
        Intent start = openModsFromTheList(tasks);
        TaskUnlockedModActivity mods = Robolectric.buildActivity(TaskUnlockedModActivity.class, start).setup().get();
        ListView list = mods.findViewById(R.id.rv_unlocked_mod_list);
        // Six gifts load as one page of five and one page of one.
        waitFor(() -> list.getAdapter().getCount() == 5);
        // The end of the first page asks for the next one: six gifts, one page of five and one of one.
        list.setSelection(4);
        waitFor(() -> list.getAdapter().getCount() == 6);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        // Rows 0 and 1 are picked, and the third pick is refused with a toast because only 2 MODs
        // may be unlocked. Clicking row 1 again unpicks it, leaving 1 picked and 2 to unlock.
        clickRow(list, 0);
        clickRow(list, 1);
        clickRow(list, 2);
        assertEquals("您最多可以勾选2个MOD", ShadowToast.getTextOfLatestToast());
        clickRow(list, 1);
        TextView count = mods.findViewById(R.id.tv_unlocked_count);
        assertEquals("已选 1 个，还可解锁 2 个", count.getText().toString());

        // Unlocking the one picked gift reloads the list to 5 rows and lowers the allowance to 1.
        // A direct API unlock of two gifts is then refused as exceeding what remains.
        mods.findViewById(R.id.ll_unlock_mod_action).performClick();
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("已选 0 个，还可解锁 1 个", count.getText().toString());
        JsonObject again = call("/freespace/task/unlock_mod", "{\"gameIds\":\"1002,1003\"}");
        assertEquals("可解锁的MOD数量不足", again.get("msg").getAsString());

        mods.findViewById(R.id.iv_back).performClick();
        // Robolectric does not deliver results by itself, so the MOD screen's result code and
        // intent are handed to the task list by hand. The header then shows the 1 MOD left.
        shadowOf(tasks).receiveResult(start, shadowOf(mods).getResultCode(), shadowOf(mods).getResultIntent());
        assertEquals("你有 1 个MOD可以解锁", ((TextView) tasks.findViewById(R.id.tv_task_mod_count)).getText().toString());
    }

    @Test
    public void aReusedRowOfAGiftWithoutCommoditiesShowsNoneOfTheLastGifts() throws Exception {
        TaskListActivity tasks = listWithTwoMods("13900000009");
        // Gift 1 loses its commodities in the server state before the screen loads. Binding gift 1
        // into the row already used for gift 0 must reuse that view and leave its nested
        // RecyclerView with no adapter, so none of gift 0's items remain.
        server.state.getAsJsonArray("modGifts").get(1).getAsJsonObject().remove("commodities");
        TaskUnlockedModActivity mods = Robolectric.buildActivity(TaskUnlockedModActivity.class, openModsFromTheList(tasks)).setup().get();
        ListView list = mods.findViewById(R.id.rv_unlocked_mod_list);
        waitFor(() -> list.getAdapter().getCount() == 5);
        View row = list.getAdapter().getView(0, null, list);
        assertSame(row, list.getAdapter().getView(1, row, list));
        assertNull(((RecyclerView) row.findViewById(R.id.loadRecyclerView)).getAdapter());
    }

    @Test
    public void leavingTheModScreenWithoutUnlockingReturnsSafely() throws Exception {
        // Going back without unlocking finishes the screen with no result intent. Passing that
        // null result on must leave the header visible and the count at 2.
        TaskListActivity tasks = listWithTwoMods("13900000005");
        Intent start = openModsFromTheList(tasks);
        TaskUnlockedModActivity mods = Robolectric.buildActivity(TaskUnlockedModActivity.class, start).setup().get();
        mods.findViewById(R.id.iv_back).performClick();
        assertTrue(mods.isFinishing());
        assertNull(shadowOf(mods).getResultIntent());
        shadowOf(tasks).receiveResult(start, shadowOf(mods).getResultCode(), shadowOf(mods).getResultIntent());
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.ll_mine_task_mod_header).getVisibility());
        assertEquals("你有 2 个MOD可以解锁", ((TextView) tasks.findViewById(R.id.tv_task_mod_count)).getText().toString());
    }

    private InviteFriendActivity openInvitePage() throws InterruptedException {
        InviteFriendActivity page = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        TextView code = page.findViewById(R.id.txtId_invite_friends_code);
        // The user's own invite code loads from the server asynchronously, so the page counts as
        // ready once that text is filled.
        waitFor(() -> code.getText().length() > 0);
        return page;
    }

    @Test
    public void theInvitePageShowsTheUsersCodeAndBindingAnotherCodeWorksOnce() throws Exception {
        logIn(server, "13900000006");
        // The first account's code is captured, then a second login replaces the stored token, so
        // later pages belong to the second account.
        String friendCode = ((TextView) openInvitePage().findViewById(R.id.txtId_invite_friends_code)).getText().toString();
        logIn(server, "13900000007");
        InviteFriendActivity first = openInvitePage();
        // Both pages open before any binding, so both show the accept form. The first binds the
        // code and finishes with a success toast. The second, still showing its stale form, is
        // refused and stays open, and a page opened afterwards hides the form as INVISIBLE.
        InviteFriendActivity second = openInvitePage();
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_accept_invite_show).getVisibility());

        ((TextView) first.findViewById(R.id.etId_invite_code)).setText(friendCode);
        first.findViewById(R.id.iv_accept_invite).performClick();
        waitFor(first::isFinishing);
        assertEquals("邀请码填写成功", ShadowToast.getTextOfLatestToast());

        ((TextView) second.findViewById(R.id.etId_invite_code)).setText(friendCode);
        second.findViewById(R.id.iv_accept_invite).performClick();
        waitFor(() -> "你已经填写过邀请码了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!second.isFinishing());
        assertEquals(View.INVISIBLE, openInvitePage().findViewById(R.id.ll_accept_invite_show).getVisibility());
        // Binding made the invite task claimable.
        TaskListActivity tasks = openTaskList();
        // For the second account, row 2 is the invite task, and it now reads "可领取".
        assertEquals("可领取", status(tasks, 2).getText().toString());
    }

    @Test
    public void sharingTheInviteOpensTheShareScreen() throws Exception {
        logIn(server, "13900000008");
        InviteFriendActivity page = openInvitePage();
        String code = ((TextView) page.findViewById(R.id.txtId_invite_friends_code)).getText().toString();
        page.findViewById(R.id.iv_invite_friends).performClick();
        Intent share = nextStarted(page);
        assertEquals(ShareEventActivity.class.getName(), share.getComponent().getClassName());
        // The share URL must end with the user's own invite code as the code parameter.
        assertTrue(share.getStringExtra("url").endsWith("code=" + code));
    }
}
