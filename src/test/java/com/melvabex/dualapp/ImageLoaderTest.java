/*
 * Checks ImageLoader against a BackendServer that is started before each test and stopped after
 * it. A load first shows the placeholder resource, then swaps in a decoded BitmapDrawable. A
 * failed load either keeps the current picture or shows the error resource. Loads finish on other
 * threads, so waitForChange pumps the main looper and sleeps until the view's drawable object is
 * replaced.
 */
package com.melvabex.dualapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.melvabex.dualapp.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private BackendServer server;
    /**
     * One ImageView serves every load in a test, so each step starts from the drawable the
     * previous step left.
     */
    private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Drawable waitForChange(Drawable from) throws InterruptedException {
        // Polls for up to 10 s, comparing drawables by identity; at the deadline it returns
        // whatever is shown, so a timeout surfaces as a failing assertion.
        for (long end = System.currentTimeMillis() + 10000; view.getDrawable() == from && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return view.getDrawable();
    }

    private static int resourceOf(Drawable drawable) {
        // Robolectric records the resource id a drawable was inflated from, which lets the test
        // tell placeholder and error pictures apart.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void showsThePlaceholderThenThePictureAndTheErrorPictureOnFailure() throws Exception {
        ImageLoader.load(view.getContext(), server.fileUrl("com.example.notepad.png"), view,
                R.drawable.game_launcher_no_content, R.drawable.common_no_net_connect);
        Drawable placeholder = view.getDrawable();
        assertEquals(R.drawable.game_launcher_no_content, resourceOf(placeholder));
        Drawable picture = waitForChange(placeholder);
        assertTrue(picture instanceof BitmapDrawable);

        // Without a placeholder a failed load leaves the picture that was there.
        ImageLoader.loadImage(view.getContext(), server.fileUrl("missing.png"), view);
        // With no change to wait for, it idles for a fixed 500 ms to give the failing load time to
        // act.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(picture, view.getDrawable());
        // loadAvatar with placeholder 0 and an error resource must replace the kept picture with
        // that error resource.
        ImageLoader.loadAvatar(view.getContext(), server.fileUrl("missing.png"), view, 0, R.drawable.common_no_net_connect);
        assertEquals(R.drawable.common_no_net_connect, resourceOf(waitForChange(picture)));
    }
}
