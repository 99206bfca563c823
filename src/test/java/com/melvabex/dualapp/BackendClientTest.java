/*
 * Runs the app's HTTP client code against a local BackendServer whose address is passed through
 * the dualapp.api.url system property before each test and cleared after. resultOf registers on a
 * Loader and idles the main looper until it delivers, so loaders are checked the way screens
 * receive them. One test has an endpoint echo back the caller's token and a body field to prove
 * the logged-in token travels with requests; the other checks that a 404, non-JSON text and a
 * stopped server all give null.
 */
package com.melvabex.dualapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.Loader;

import com.google.gson.JsonObject;
import com.melvabex.dualapp.mine.beans.UserInfoBean;
import com.melvabex.dualapp.mine.beans.UserInfoWrapper;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.packagelauncher.bean.RecommendResponse;
import com.melvabex.dualapp.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackendClientTest {
    /**
     * A sentinel distinct from every result, null included, so a loader that delivers null is told
     * apart from one that has not delivered yet.
     */
    private static final Object NOTHING = new Object();
    private BackendServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        System.setProperty("dualapp.api.url", server.start());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("dualapp.api.url");
    }

    /** Waits on the main looper, as the app's screens do, for the loader's one result. */
    static Object resultOf(Loader loader) throws InterruptedException {
        // A one-element array lets the anonymous listener store the result this method then reads.
        final Object[] result = {NOTHING};
        loader.registerListener(0, new Loader.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(Loader l, Object data) {
                result[0] = data;
            }
        });
        // Gives up after ten seconds of wall time; the 10 ms sleep lets the loader's background
        // work finish between idles.
        for (long end = System.currentTimeMillis() + 10000; result[0] == NOTHING && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (result[0] == NOTHING) {
            // An AssertionError naming the loader makes a silent loader fail the test instead of
            // returning the sentinel.
            throw new AssertionError("no result from " + loader);
        }
        return result[0];
    }

    @Test
    public void theLoggedInUsersTokenGoesWithEachRequest() throws Exception {
        server.handle("/freespace/apps/get_more_exts", new BackendServer.Endpoint() {
            @Override
            public JsonObject answer(BackendServer.Call call) {
                JsonObject data = new JsonObject();
                // The endpoint echoes the token it received, so the assertions can compare it with
                // the one stored at login.
                data.addProperty("token", call.token);
                data.addProperty("pkgName", call.body.get("pkgName").getAsString());
                return BackendServer.ok(data);
            }
        });
        // The stored user's token, token-1, must reach the server with the request.
        AppUserConfig.getInstance().updateUserInfo(new UserInfoWrapper("token-1", new UserInfoBean()));
        try {
            String json = (String) resultOf(new MoreExtsLoader(context, "com.example.notepad", 1));
            JsonObject data = com.google.gson.JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data");
            assertEquals("token-1", data.get("token").getAsString());
            assertEquals("com.example.notepad", data.get("pkgName").getAsString());
        } finally {
            // Logged out in finally so the stored user does not carry into other tests when an
            // assertion fails.
            AppUserConfig.getInstance().loginOut();
        }
    }

    @Test
    public void aMissingPathBadJsonOrADeadServerGiveTheCallersFailureValue() throws Exception {
        // No such endpoint (404): the posting caller gets null.
        assertNull(ApiClient.post("/freespace/no_such_path", "{}"));
        // Text that is not JSON gives null from the parser rather than an exception.
        assertNull(JsonParser.fromJson("<html>not json</html>", RecommendResponse.class));

        // No server: the requesting callers get null.
        server.stop();
        assertNull(resultOf(new RecommendLoader(context)));
        assertNull(resultOf(new MoreExtsLoader(context, "com.example.notepad", 1)));
        // Restarted so the @After method stops a running server.
        server.start();
    }
}
