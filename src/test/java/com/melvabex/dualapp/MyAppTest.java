/*
 * Confirms that Robolectric's application is MyApp, registered as the singleton with a positive
 * screen size, and that its background worker ends with SettingsStore writing into the
 * sandbox_settings preferences and the current user set to 0. The store may still be null when the
 * test begins, so it polls for up to 500 tries of 10 ms each.
 */
package com.melvabex.dualapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void startsAsTheHostAndItsWorkerTakesTheBoxUser() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertSame(app, MyApp.getApp());
        assertTrue(MyApp.systemWidth > 0 && MyApp.systemHeight > 0);

        // The worker sets the user, then opens the box settings on this app's preferences.
        SharedPreferences prefs = app.getSharedPreferences("sandbox_settings", Context.MODE_PRIVATE);
        Set<String> probe = Collections.singleton("probe");
        for (int i = 0; i < 500 && !probe.equals(prefs.getStringSet("probe", null)); i++) {
            Thread.sleep(10);
            // The store can still be null while the worker is starting, so the write is retried on
            // each pass until the probe set appears.
            if (SettingsStore.getInstance() != null) {
                SettingsStore.getInstance().putSet("probe", probe);
            }
        }
        // If the store never appeared within about 5 s, this assertion fails.
        assertEquals(probe, prefs.getStringSet("probe", null));
        assertEquals(0, app.getCurrentVUid());
    }
}
