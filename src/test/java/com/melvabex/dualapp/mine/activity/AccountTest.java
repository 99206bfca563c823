/*
 * Drives the account screens end to end under Robolectric against a local backend. Each test
 * starts a fresh BackendServer, points the app at it through the dualapp.api.url system property
 * and begins logged out. Tests act on real views, then pump the main looper with waitUntil while
 * the app's network calls run on other threads and post their results back. Assertions read both
 * sides: the AppUserConfig singleton and toasts on the app side, and the server's JSON state
 * (tokens, users) or its recorded request bodies. logInAs and the requestCode/submitCode pair are
 * the shared steps that set up a signed-in user or walk through code login.
 */
package com.melvabex.dualapp.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvabex.dualapp.RefreshUserInfoTask;
import com.melvabex.dualapp.LoginObserver;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.mine.beans.UserInfoBean;
import com.melvabex.dualapp.mine.beans.UserInfoWrapper;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.server.AccountEndpoints;
import com.melvabex.dualapp.server.BackendServer;
import com.melvabex.dualapp.utils.DateUtils;
import com.melvabex.sdk.thirdbizlib.login.TencentLoginActivity;
import com.melvabex.sdk.thirdbizlib.share.activity.ShareEventActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The phone number for every code request here; the same number serves both login and phone
     * binding.
     */
    private static final String PHONE = "13912345678";
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        // start() returns the server's base URL. The app reads this property for its API address,
        // which the avatar test also relies on when it swaps in the proxy.
        System.setProperty("dualapp.api.url", server.start());
        // AppUserConfig is a process-wide singleton, so a login left over from an earlier test is
        // cleared first.
        AppUserConfig.getInstance().loginOut();
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that a later test does not reach a stopped server.
        System.clearProperty("dualapp.api.url");
    }

    /** Runs the main looper, as the app does, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so a condition that is already true returns
        // at once without running the looper. Otherwise each round runs queued main-thread work
        // and sleeps 10 ms of real time, which lets network threads deliver. It gives up after 10
        // seconds of wall time.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String latestToast() {
        // String.valueOf turns a missing toast into the text "null", so callers can use startsWith
        // or equals without a null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Types the phone, taps "get code" and reads the code that the server shows. */
    static String requestCode(Activity screen, String phone) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.et_login_phone_number)).setText(phone);
        screen.findViewById(R.id.tv_get_code).performClick();
        // The server's code arrives only as a toast with this prefix, so waiting for that toast
        // also shows that the request finished.
        waitUntil(() -> latestToast().startsWith("验证码："));
        // After a successful send the control must still be disabled; in the refused-phone test a
        // failed send brings it back enabled.
        assertFalse(screen.findViewById(R.id.tv_get_code).isEnabled());
        // For a toast made of the prefix followed by 4821, this returns "4821".
        return latestToast().substring("验证码：".length());
    }

    static void submitCode(Activity screen, String code) {
        EditText codeEdit = screen.findViewById(R.id.et_login_phone_code);
        codeEdit.requestFocus();
        codeEdit.setText(code);
        // This only taps login; callers wait for the outcome themselves, either by the screen
        // finishing or by a toast.
        screen.findViewById(R.id.tv_phone_login).performClick();
    }

    @Test
    public void aCodeFromTheServerLogsInStoresTokenAndUserTellsObserversAndCloses() throws Exception {
        // A one-element array, so that the lambda, which may only capture effectively final
        // locals, can record the user it is told about.
        UserInfoBean[] told = {null};
        LoginObserver observer = user -> told[0] = user;
        // Registered before the screen exists so that the notification sent on login is not
        // missed.
        AppUserConfig.getInstance().registerObserver(observer);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        submitCode(login, requestCode(login, PHONE));
        // The screen finishes only after a successful login, so this wait covers the whole request
        // and the storing of the result.
        waitUntil(login::isFinishing);

        AppUserConfig config = AppUserConfig.getInstance();
        assertTrue(config.isAppIsLogin());
        // The stored token must be one the server actually issued, not just any non-empty value.
        JsonObject tokens = server.state.getAsJsonObject("tokens");
        assertTrue(tokens.has(config.getToken()));
        // The nickname comes from the server's user record, so a match shows that the profile was
        // fetched and stored, not only the token.
        assertEquals("用户3", config.getUserNickName());
        assertTrue(config.getIsTELBind());
        assertNotNull(told[0]);
        assertEquals("用户3", told[0].getNickname());
    }

    @Test
    public void aWrongCodeIsMarkedOnTheCodeField() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String code = requestCode(login, PHONE);

        // Adds one to the real code modulo 10000 and pads the result to four digits, so it always
        // differs from the real code: "0042" becomes "0043", and "9999" wraps to "0000".
        submitCode(login, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        waitUntil(() -> latestToast().equals("验证码错误"));

        // Only the code prompt shows; the number prompt stays hidden because the phone was
        // accepted.
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_wrong_code_prompt).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.tv_wrong_number_prompt).getVisibility());
        assertFalse(login.isFinishing());
        assertFalse(AppUserConfig.getInstance().isAppIsLogin());
    }

    @Test
    public void aPhoneTheServerRefusesIsMarkedAndAFailedSendLetsTheUserRetry() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView getCode = login.findViewById(R.id.tv_get_code);
        ((EditText) login.findViewById(R.id.et_login_phone_number)).setText("1380013800x");
        // The number contains a letter and the server refuses it, so the send fails.
        getCode.performClick();
        // Waiting for the control to be enabled again shows that the failed send released it, and
        // its label must be back to the plain get-code text.
        waitUntil(getCode::isEnabled);
        assertEquals(login.getString(R.string.get_phone_code), getCode.getText().toString());

        // Any code will do here: because the number was refused, the submit is marked against the
        // number field rather than the code field.
        submitCode(login, "1234");
        waitUntil(() -> login.findViewById(R.id.tv_wrong_number_prompt).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.tv_wrong_code_prompt).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aProfileWhoseTokenTheServerNoLongerKnowsLogsOutAndCloses() throws Exception {
        // Sets up a logged-in user from a token the server's seed knows.
        logInAs("seed-token-13800138000");
        // Once the token is removed from the server's state, the server no longer accepts it for
        // the profile fetch made by the next screen.
        server.state.getAsJsonObject("tokens").remove("seed-token-13800138000");
        PersonalEditActivity edit = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();

        // The profile screen fetches the user when it starts; with its token gone, it logs out and
        // finishes.
        waitUntil(edit::isFinishing);
        assertFalse(AppUserConfig.getInstance().isAppIsLogin());
    }

    @Test
    public void weChatAndQqSignInEndInTheNotInstalledMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Neither sign-in app is installed in the test environment, so each tap only produces a
        // toast.
        login.findViewById(R.id.iv_wx_login).performClick();
        assertEquals("未安装微信,或者不被支持", latestToast());
        login.findViewById(R.id.iv_qq_login).performClick();
        assertEquals("未安装QQ,或者不被支持", latestToast());

        // The latest dialog, such as one shown for the sign-in, must not be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppUserConfig.getInstance().isAppIsLogin());
    }

    /** Keeps the type of each sign-in error, as a screen built on the sign-in base would read it. */
    public static class ErrorTypes extends TencentLoginActivity {
        /**
         * Holds one entry per onLoginError call, in the order of the calls.
         */
        final List<Integer> types = new ArrayList<>();

        @Override
        public void onLoginError(int type, String info) {
            types.add(type);
        }
    }

    @Test
    public void aQqSignInErrorIsReportedAsQq() {
        // Built without setup(), so no lifecycle method runs and loginQq is called on a bare
        // instance.
        ErrorTypes login = Robolectric.buildActivity(ErrorTypes.class).get();
        login.loginQq();
        // List.of also compares size and order, so this requires exactly one error, of type 2.
        assertEquals(List.of(2), login.types);
    }

    /** Logs in with a token the seed gives, then fetches that user as the app does. */
    static void logInAs(String token) {
        // An empty UserInfoBean stores only the token; the task then fills in the profile from the
        // server.
        AppUserConfig.getInstance().updateUserInfo(new UserInfoWrapper(token, new UserInfoBean()));
        // execute() returns before the fetch ends, so callers wait on a later screen or condition.
        new RefreshUserInfoTask().execute();
    }

    /** Passes each call on to the server, an upload only after six seconds: a slow connection. */
    private HttpServer slowUploads() throws IOException {
        // Port 0 lets the system choose a free loopback port, which is read back through
        // getAddress() when the app is pointed at the proxy.
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            try {
                // The body is read before the delay and the forwarding because it can only be read
                // once and is needed for the forwarded request.
                byte[] body = exchange.getRequestBody().readAllBytes();
                if (exchange.getRequestURI().getPath().equals("/upload")) {
                    // Only uploads are slowed, by six seconds of real time; every other call
                    // passes straight through.
                    Thread.sleep(6000);
                }
                // The path and query are appended to the real server's base URL, so the same
                // endpoint answers.
                HttpURLConnection to = (HttpURLConnection) new URL(server.getBaseUrl() + exchange.getRequestURI()).openConnection();
                to.setRequestMethod(exchange.getRequestMethod());
                // Only the first value of each header is forwarded.
                exchange.getRequestHeaders().forEach((name, values) -> to.setRequestProperty(name, values.get(0)));
                // Output is set up only when the request had a body, so calls without one go out
                // as they came.
                if (body.length > 0) {
                    to.setDoOutput(true);
                    to.getOutputStream().write(body);
                }
                // The answer's status and bytes are copied back unchanged.
                byte[] answer = to.getInputStream().readAllBytes();
                exchange.sendResponseHeaders(to.getResponseCode(), answer.length);
                exchange.getResponseBody().write(answer);
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so an interrupted sleep is wrapped in
                // one.
                throw new IOException(e);
            } finally {
                // Closing in finally ends the exchange even when forwarding throws, so the app's
                // call does not hang.
                exchange.close();
            }
        });
        proxy.start();
        return proxy;
    }

    /** Records the bodies the profile screen saves. */
    private List<JsonObject> recordEdits() {
        List<JsonObject> edits = new ArrayList<>();
        // Replaces the server's handler for this path. The wrapper records each body and then
        // hands the call to the usual endpoint, so the server's state still changes.
        server.handle("/freespace/user/edit_info", call -> {
            edits.add(call.body);
            return AccountEndpoints.editInfo(call);
        });
        return edits;
    }

    private static void save(PersonalEditActivity edit) throws InterruptedException {
        // tv_right is the save control, and the screen finishes once the save succeeds.
        edit.findViewById(R.id.tv_right).performClick();
        waitUntil(edit::isFinishing);
    }

    @Test
    public void bindingAPhoneWithACodeMarksTheAccountBound() throws Exception {
        // A seeded user whose phone is not yet bound, as the enabled phone icon confirms.
        logInAs("seed-token-wechat");
        ActivityController<PersonalEditActivity> profile = Robolectric.buildActivity(PersonalEditActivity.class).setup();
        View phoneIcon = profile.get().findViewById(R.id.iv_phone_bind);
        assertTrue(phoneIcon.isEnabled());

        phoneIcon.performClick();
        // The icon only starts BindPhoneActivity; the test builds that screen itself from the
        // captured intent.
        Intent started = shadowOf(profile.get()).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), started.getComponent().getClassName());
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, started).setup().get();
        // The bind screen uses the same phone and code fields as login, so the shared helpers can
        // drive it.
        submitCode(bind, requestCode(bind, PHONE));
        waitUntil(bind::isFinishing);

        assertTrue(AppUserConfig.getInstance().getIsTELBind());
        // Pausing and resuming makes the profile refresh its view of the binding, after which the
        // phone icon turns disabled.
        profile.pause().resume();
        waitUntil(() -> !phoneIcon.isEnabled());
        // The server's users array must now hold the phone on its second entry.
        JsonObject user = server.state.getAsJsonArray("users").get(1).getAsJsonObject();
        assertEquals(PHONE, user.get("telephone").getAsString());
    }

    @Test
    public void savingSendsOnlyTheChangedFieldsAndTheReopenedProfileShowsThem() throws Exception {
        logInAs("seed-token-13800138000");
        List<JsonObject> edits = recordEdits();
        PersonalEditActivity edit = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();
        // The seeded nickname, so the save below has a value to change.
        assertEquals("双开用户", ((TextView) edit.findViewById(R.id.et_user_nickname)).getText().toString());

        ((EditText) edit.findViewById(R.id.et_user_nickname)).setText("新昵称");
        edit.findViewById(R.id.ll_select_gender).performClick();
        // Picks the woman option in the gender dialog; it is sent as gender 1 below.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_woman).performClick();
        edit.findViewById(R.id.ll_select_birthday).performClick();
        DatePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.dp_birthday);
        // DatePicker months start at 0, so month 4 is May and the picked date is 2000-05-06, the
        // form the reopened profile shows.
        picker.updateDate(2000, 4, 6);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        save(edit);

        assertEquals(1, edits.size());
        JsonObject sent = edits.get(0);
        // Exactly three keys, nickname, gender and birthday: fields that did not change are not
        // sent.
        assertEquals(3, sent.size());
        assertEquals("新昵称", sent.get("nickname").getAsString());
        // Gender must be a JSON number, not the string "1".
        assertTrue(sent.get("gender").getAsJsonPrimitive().isNumber());
        assertEquals(1, sent.get("gender").getAsInt());
        // The birthday goes out as a long, equal to what DateUtils.parseDate gives for the picked
        // date.
        assertEquals(DateUtils.parseDate("2000-05-06"), sent.get("birthday").getAsLong());

        // A new profile screen must show the saved values.
        PersonalEditActivity reopened = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();
        assertEquals("新昵称", ((TextView) reopened.findViewById(R.id.et_user_nickname)).getText().toString());
        assertEquals("女", ((TextView) reopened.findViewById(R.id.tv_user_gender)).getText().toString());
        assertEquals("2000-05-06", ((TextView) reopened.findViewById(R.id.tv_user_birthday)).getText().toString());
    }

    @Test
    public void anEmptyNicknameIsRefusedWithItsToast() throws Exception {
        logInAs("seed-token-13800138000");
        List<JsonObject> edits = recordEdits();
        PersonalEditActivity edit = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();

        ((EditText) edit.findViewById(R.id.et_user_nickname)).setText("  ");
        // A nickname of spaces only is rejected like an empty one, before any request is sent.
        edit.findViewById(R.id.tv_right).performClick();

        assertEquals("请输入昵称", latestToast());
        assertFalse(edit.isFinishing());
        // The recorder saw no call, so nothing reached the server.
        assertEquals(Collections.emptyList(), edits);
    }

    @Test
    public void aPickedAvatarIsUploadedAndItsUrlSaved() throws Exception {
        logInAs("seed-token-13800138000");
        PersonalEditActivity edit = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();
        edit.findViewById(R.id.ll_select_portrait).performClick();
        // The album option starts a pick activity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_album).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        // Copies a seed PNG into the cache and returns it below as the picked picture.
        Files.copy(Paths.get("stubs/server/seed/files/com.example.puzzle.png"), picture.toPath());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // The screen copies the chosen picture to a cache file whose name starts with selected_;
        // waiting for that file shows the pick was handled.
        waitUntil(() -> cache.list((dir, name) -> name.startsWith("selected_")).length > 0);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Saved over a slow connection, while the clock keeps running.
        HttpServer proxy = slowUploads();
        // From here on the app's calls go through the proxy, so the upload takes six seconds.
        System.setProperty("dualapp.api.url", "http://127.0.0.1:" + proxy.getAddress().getPort());
        edit.findViewById(R.id.tv_right).performClick();
        // Each round moves the looper's clock 20 ms but sleeps only 10 ms, so while the six-second
        // upload runs, the main thread's clock advances by up to about twice that. The save must
        // still finish within 15 seconds of wall time.
        for (long end = System.currentTimeMillis() + 15000; !edit.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The proxy is stopped before the assertion, so its port is released even when the save
        // did not finish.
        proxy.stop(0);
        assertTrue(edit.isFinishing());

        String url = AppUserConfig.getInstance().getUserIconUrl();
        String prefix = server.getBaseUrl() + "/files/";
        // The saved icon URL must point at an uploaded image under the server's files path and
        // keep the PNG suffix; the URL itself is the failure message.
        assertTrue(url, url.startsWith(prefix + "freespace/image/") && url.endsWith(".png"));
        // The part after /files/ names the stored file on the server, and that file must not be
        // empty.
        assertTrue(server.fileSize(url.substring(prefix.length())) > 0);
    }

    @Test
    public void theShareScreenOffersItsTargetsAndClosesWhenTappedOutside() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the share screen from a plain host activity with an empty extra map; the started
        // intent is captured rather than run.
        ShareEventActivity.start(host, "邀请", "一起玩", "http://example.invalid/invite", "", Collections.emptyMap());
        Intent started = shadowOf(host).getNextStartedActivity();
        ShareEventActivity share = Robolectric.buildActivity(ShareEventActivity.class, started).setup().get();

        for (int target : new int[]{R.id.ll_wechat, R.id.ll_wechat_moment, R.id.ll_qq, R.id.ll_zone}) {
            // isShown requires the view and all of its ancestors to be visible.
            assertTrue(share.findViewById(target).isShown());
        }
        // As with sign-in, a share target whose app is missing only shows a toast and keeps the
        // screen open.
        share.findViewById(R.id.ll_wechat).performClick();
        assertEquals("未安装微信,或者不被支持", latestToast());
        share.findViewById(R.id.ll_zone).performClick();
        assertEquals("未安装QQ,或者不被支持", latestToast());
        assertFalse(share.isFinishing());

        // A tap on the root, outside the targets, closes the screen.
        share.findViewById(R.id.root).performClick();
        assertTrue(share.isFinishing());
    }
}
