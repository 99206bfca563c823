/*
 * Runs ModDownloadTask twice against a fresh BackendServer. extId 101 yields the server's file URL
 * through onSuccess, and extId 9999 yields onError with code 1. Each execute completes
 * asynchronously, so the test waits for the result list to grow before starting the next one,
 * which also fixes the order checked at the end. The finally block stops the server and clears the
 * address property even when a wait fails.
 */
package com.melvabex.dualapp.download;

import static com.download.DownloadButtonTest.idleUntil;
import static org.junit.Assert.assertEquals;

import com.melvabex.dualapp.server.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModDownloadTaskTest {

    @Test
    public void callsBackWithTheDownloadUrlOrTheServersError() throws Exception {
        BackendServer server = new BackendServer();
        System.setProperty("dualapp.api.url", server.start());
        List<String> results = new ArrayList<>();
        // Both outcomes go into one list as strings, so a single equality check covers which
        // callback fired, in what order, and with what value.
        ModDownloadTask.ModDownloadCallback callback = new ModDownloadTask.ModDownloadCallback() {
            public void onError(int code) {
                results.add("error " + code);
            }

            public void onSuccess(String downloadUrl) {
                results.add(downloadUrl);
            }
        };
        try {
            new ModDownloadTask("/freespace/ext/get_download_info", new JSONObject().put("extId", 101), callback).execute();
            idleUntil(() -> results.size() == 1);
            new ModDownloadTask("/freespace/ext/get_download_info", new JSONObject().put("extId", 9999), callback).execute();
            idleUntil(() -> results.size() == 2);
        } finally {
            server.stop();
            System.clearProperty("dualapp.api.url");
        }
        // The URL comes first and the error second, matching the order in which the tasks were
        // waited for.
        assertEquals(Arrays.asList(server.fileUrl("com.example.speed.apk"), "error 1"), results);
    }
}
