/*
 * Drives a ResultLoader subclass by hand to check when results reach a registered listener and
 * when they are passed to releaseData. RecordingLoader loads nothing and records every released
 * value, so only the test's own deliverResult calls decide what arrives. The listener tags a value
 * with " released" if it was released before it arrived, so an early release breaks the list
 * comparisons. The calls follow the loader lifecycle in order: register, start, deliver, stop,
 * deliver, start, reset, cancel.
 */
package com.melvabex.dualapp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.Loader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultLoaderTest {

    /**
     * A loader whose loadInBackground returns null, so nothing arrives unless the test delivers
     * it, and whose releaseData keeps every released value in order.
     */
    static class RecordingLoader extends ResultLoader<String> {
        final List<String> released = new ArrayList<>();

        RecordingLoader() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public String loadInBackground() {
            return null;
        }

        @Override
        protected void releaseData(String data) {
            released.add(data);
        }
    }

    @Test
    public void deliversWhileStartedAndReleasesTheOldResultAfterTheNewOne() {
        RecordingLoader loader = new RecordingLoader();
        List<String> delivered = new ArrayList<>();
        loader.registerListener(0, new Loader.OnLoadCompleteListener<String>() {
            @Override
            public void onLoadComplete(Loader<String> l, String data) {
                // Checked at arrival time: a value already in released gets the suffix and would
                // no longer equal the plain string in the expected list.
                delivered.add(data + (loader.released.contains(data) ? " released" : ""));
            }
        });
        loader.startLoading();
        loader.deliverResult("first");
        loader.deliverResult("second");
        assertEquals(List.of("first", "second"), delivered);
        // "first" is released only once "second" has replaced it, and "second" is still held, so
        // it has not been released.
        assertEquals(List.of("first"), loader.released);

        // A stopped loader keeps the new result without delivering it; on start it is delivered again.
        loader.stopLoading();
        loader.deliverResult("third");
        assertEquals(2, delivered.size());
        assertEquals(List.of("first", "second"), loader.released);
        // Restarting redelivers the held "third" as the third delivery, and the release list is
        // unchanged, so stopping does not release what the loader holds.
        loader.startLoading();
        assertEquals("third", delivered.get(2));
        assertEquals(List.of("first", "second"), loader.released);

        // A reset releases the held result; a canceled one is released without being delivered.
        loader.reset();
        assertTrue(loader.released.contains("third"));
        loader.onCanceled("late");
        assertEquals("late", loader.released.get(loader.released.size() - 1));
        // "late" went straight to releaseData, so the listener still has only its three earlier
        // deliveries.
        assertEquals(3, delivered.size());
    }
}
