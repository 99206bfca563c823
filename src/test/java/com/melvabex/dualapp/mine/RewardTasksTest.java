package com.melvabex.dualapp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvabex.dualapp.ApiClient;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.mine.activity.TaskUnlockedModActivity;
import com.melvabex.dualapp.mine.beans.UserInfoBean;
import com.melvabex.dualapp.mine.beans.UserInfoWrapper;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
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

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static JsonObject call(String path, String body) {
        try {
            return JsonParser.parseString(ApiClient.request(path, body)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Logs a phone in through the account endpoints, as the login screen does, and keeps the token. */
    /** Logs a phone in through the account endpoints, as the login screen does, and keeps the token. */
    static void logIn(BackendServer server, String phone) throws Exception {
        call("/freespace/user/send_code", "{\"telephone\":\"" + phone + "\"}");
        String code = server.state.getAsJsonObject("smsCodes").get(phone).getAsString();
        JsonObject login = call("/freespace/user/login",
                "{\"type\":\"telephone\",\"telephone\":\"" + phone + "\",\"verCode\":\"" + code + "\"}");
        String token = login.getAsJsonObject("data").get("token").getAsString();
        AppUserConfig.getInstance().updateUserInfo(new UserInfoWrapper(token, new UserInfoBean()));
    }

    private static void clickRow(ListView list, int position) {
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.ll_item).performClick();
    }

    @Test
    public void theModScreenListsGiftsPageByPageAllowsAtMostTheCountAndUnlocks() throws Exception {
        logIn(server, "13900000001");
        // The login made the new-user task claimable; its reward is two MODs.
        assertEquals(0, call("/freespace/task/get_reward", "{\"taskTypeId\":1}").get("rc").getAsInt());

        Intent start = new Intent().putExtra("mod_count", 2);
        start.setClassName("com.melvabex.dualapp", TaskUnlockedModActivity.class.getName());
        TaskUnlockedModActivity mods = Robolectric.buildActivity(TaskUnlockedModActivity.class, start).setup().get();
        ListView list = mods.findViewById(R.id.rv_unlocked_mod_list);
        waitFor(() -> list.getAdapter().getCount() == 5);
        // The end of the first page asks for the next one: six gifts, one page of five and one of one.
        list.setSelection(4);
        waitFor(() -> list.getAdapter().getCount() == 6);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        clickRow(list, 0);
        clickRow(list, 1);
        clickRow(list, 2);
        assertEquals("您最多可以勾选2个MOD", ShadowToast.getTextOfLatestToast());
        clickRow(list, 1);
        TextView count = mods.findViewById(R.id.tv_unlocked_count);
        assertEquals("已选 1 个，还可解锁 2 个", count.getText().toString());

        mods.findViewById(R.id.ll_unlock_mod_action).performClick();
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("已选 0 个，还可解锁 1 个", count.getText().toString());
        assertEquals(10008, shadowOf(mods).getResultCode());
        assertEquals(1, shadowOf(mods).getResultIntent().getIntExtra("mod_count", -1));
        JsonObject again = call("/freespace/task/unlock_mod", "{\"gameIds\":\"1002,1003\"}");
        assertEquals("可解锁的MOD数量不足", again.get("msg").getAsString());
    }
}
