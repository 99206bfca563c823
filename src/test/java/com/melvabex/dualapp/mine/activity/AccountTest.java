package com.melvabex.dualapp.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melvabex.dualapp.LoginObserver;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.mine.beans.UserInfoBean;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String PHONE = "13912345678";
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        System.setProperty("dualapp.api.url", server.start());
        AppUserConfig.getInstance().loginOut();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("dualapp.api.url");
    }

    /** Runs the main looper, as the app does, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String latestToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Types the phone, taps "get code" and reads the code that the server shows. */
    static String requestCode(Activity screen, String phone) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.et_login_phone_number)).setText(phone);
        screen.findViewById(R.id.tv_get_code).performClick();
        waitUntil(() -> latestToast().startsWith("验证码："));
        assertFalse(screen.findViewById(R.id.tv_get_code).isEnabled());
        return latestToast().substring("验证码：".length());
    }

    static void submitCode(Activity screen, String code) {
        EditText codeEdit = screen.findViewById(R.id.et_login_phone_code);
        codeEdit.requestFocus();
        codeEdit.setText(code);
        screen.findViewById(R.id.tv_phone_login).performClick();
    }

    @Test
    public void aCodeFromTheServerLogsInStoresTokenAndUserTellsObserversAndCloses() throws Exception {
        UserInfoBean[] told = {null};
        LoginObserver observer = user -> told[0] = user;
        AppUserConfig.getInstance().registerObserver(observer);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        submitCode(login, requestCode(login, PHONE));
        waitUntil(login::isFinishing);

        AppUserConfig config = AppUserConfig.getInstance();
        assertTrue(config.isAppIsLogin());
        JsonObject tokens = server.state.getAsJsonObject("tokens");
        assertTrue(tokens.has(config.getToken()));
        assertEquals("用户2", config.getUserNickName());
        assertTrue(config.getIsTELBind());
        assertNotNull(told[0]);
        assertEquals("用户2", told[0].getNickname());
    }

    @Test
    public void aWrongCodeIsMarkedOnTheCodeField() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String code = requestCode(login, PHONE);

        submitCode(login, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        waitUntil(() -> latestToast().equals("验证码错误"));

        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_wrong_code_prompt).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.tv_wrong_number_prompt).getVisibility());
        assertFalse(login.isFinishing());
        assertFalse(AppUserConfig.getInstance().isAppIsLogin());
    }

    @Test
    public void weChatAndQqSignInEndInTheNotInstalledMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.iv_wx_login).performClick();
        assertEquals("未安装微信,或者不被支持", latestToast());
        login.findViewById(R.id.iv_qq_login).performClick();
        assertEquals("未安装QQ,或者不被支持", latestToast());

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppUserConfig.getInstance().isAppIsLogin());
    }
}
