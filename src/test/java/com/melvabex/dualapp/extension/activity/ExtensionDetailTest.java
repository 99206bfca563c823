package com.melvabex.dualapp.extension.activity;

import static com.download.DownloadButtonTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.server.BackendServer;
import com.melvabex.dualapp.server.SeedApks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtensionDetailTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(SeedApks.seedDir());
        System.setProperty("dualapp.api.url", server.start());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("dualapp.api.url");
    }

    @Test
    public void feedbackWithTextIsStoredAndClosesAndEmptyFeedbackIsRefused() throws Exception {
        Intent intent = new Intent().putExtra("extid_tag", 12).putExtra("ext_name_tag", "记事本云同步插件");
        ExtensionFeedbackActivity feedback = Robolectric.buildActivity(ExtensionFeedbackActivity.class, intent).setup().get();
        assertEquals("ID：12", ((TextView) feedback.findViewById(R.id.tv_extension_id)).getText().toString());

        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_description)).setText("同步后笔记丢失");
        assertEquals("7/100", ((TextView) feedback.findViewById(R.id.tv_description_count_notify)).getText().toString());
        feedback.findViewById(R.id.tv_submit).performClick();
        idleUntil(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        JsonArray stored = server.state.getAsJsonArray("extFeedback");
        assertEquals(1, stored.size());
        JsonObject item = stored.get(0).getAsJsonObject();
        assertEquals(12, item.get("extId").getAsInt());
        assertEquals("同步后笔记丢失", item.get("desc").getAsString());
    }
}
