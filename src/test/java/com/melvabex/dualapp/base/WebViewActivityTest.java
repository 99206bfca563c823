/*
 * Checks WebViewActivity through the intent that its static launch method builds. The title extra
 * lands in tv_title, and the URL is handed to the WebView. The WebView stays hidden until its
 * client reports the page finished, and the back arrow finishes the activity. A second test shows
 * that a tapped link is left to the WebView rather than taken over by the activity.
 */
package com.melvabex.dualapp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvabex.dualapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void launchOpensThePageUnderItsTitleAndBackCloses() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        WebViewActivity.launch(caller, "http://127.0.0.1:1/statement.html", "权利声明");
        // launch must have called startActivity on the caller. Replaying the recorded intent to
        // build the activity makes the extras travel the same path as in the app.
        Intent started = shadowOf(caller).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();

        assertEquals("权利声明", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        WebView web = activity.findViewById(R.id.web);
        // Robolectric's shadow WebView records the URL it was asked to load, which is what is
        // compared here.
        assertEquals("http://127.0.0.1:1/statement.html", shadowOf(web).getLastLoadedUrl());
        // Loading shows over the page until it has finished.
        assertEquals(View.GONE, web.getVisibility());
        // The shadow never finishes a page by itself, so the test calls the installed client's
        // onPageFinished to stand for the end of the load.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:1/statement.html");
        assertEquals(View.VISIBLE, web.getVisibility());

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTappedLinkOpensInThePage() {
        // Only the requestUrl extra is given, so the activity is expected to start without a
        // title.
        Intent open = new Intent().putExtra("requestUrl", "http://127.0.0.1:1/statement.html");
        WebView web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get().findViewById(R.id.web);
        // WebResourceRequest is an interface, so a dynamic proxy stands for the tap: getUrl
        // answers with the tapped link and every other method returns null.
        WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl")
                        ? Uri.parse("http://127.0.0.1:1/terms.html") : null);
        // false from shouldOverrideUrlLoading means the WebView goes on to load the link itself
        // inside the page.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap));
    }
}
