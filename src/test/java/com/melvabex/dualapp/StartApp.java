/*
 * Runs MainActivity under Robolectric with native graphics on a 360x720 dp screen, against a
 * BackendServer seeded with SeedApks. It then lets the main looper run, prints the visible text of
 * the view tree, and writes a PNG of the decor view at full quality. The server's URL reaches the
 * app through the dualapp.api.url property.
 */
package com.melvabex.dualapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvabex.dualapp.server.BackendServer;
import com.melvabex.dualapp.server.SeedApks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: runs the app as Robolectric hosts it, against the replacement server, and
 * prints what the home screen shows (a picture of it goes to target/home.png). Not part of the
 * default test run: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(SeedApks.seedDir());
        System.setProperty("dualapp.api.url", server.start());
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The lists load on background threads: let their answers reach the screen.
            for (int i = 0; i < 20; i++) {
                // Each round moves the looper clock 100 ms and sleeps 50 ms of real time, 2 s and
                // 1 s over 20 rounds, so both timed posts and replies from worker threads can
                // land.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            View root = home.getWindow().getDecorView();
            System.out.println("Home screen (" + home.getClass().getSimpleName() + "), server " + server.getBaseUrl() + ":");
            print(root, "  ");
            // The bitmap takes the decor view's laid-out size, and native graphics mode makes
            // drawing into it produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory of the test run.
            File png = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews print their text and other views their content description; null or empty
        // values print nothing.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (!TextUtils.isEmpty(text)) {
            System.out.println(indent + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list in child order.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
