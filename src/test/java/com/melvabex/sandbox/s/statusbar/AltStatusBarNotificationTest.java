/*
 * Builds four AltStatusBarNotification objects that differ only in Notification.when, sorts them
 * with their natural ordering, and checks that the ids come out newest first.
 */
package com.melvabex.sandbox.s.statusbar;

import static org.junit.Assert.assertEquals;

import android.app.Notification;

import com.melvabex.dualapp.MyApp;
import com.melvabex.sandbox.s.service.PluginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AltStatusBarNotificationTest {

    @Test
    public void notificationsSortNewestFirst() throws Exception {
        // Times far apart too: a difference that overflows an int must not flip the order.
        long[] whens = {1_000L, Long.MAX_VALUE, 0L, 3_000L};
        List<AltStatusBarNotification> list = new ArrayList<>();
        for (int id = 0; id < whens.length; id++) {
            Notification notification = new Notification();
            notification.when = whens[id];
            // The id is the index into whens, so each sorted id points back to the time it was
            // built with.
            list.add(new AltStatusBarNotification(new PluginService(), MyApp.getApp(), 0, "com.example.game", id, null, notification));
        }
        Collections.sort(list);
        List<Integer> ids = new ArrayList<>();
        for (AltStatusBarNotification notification : list) {
            ids.add(notification.getId());
        }
        // Ids 1, 3, 0, 2 are the times Long.MAX_VALUE, 3000, 1000 and 0 in descending order.
        assertEquals(Arrays.asList(1, 3, 0, 2), ids);
    }
}
