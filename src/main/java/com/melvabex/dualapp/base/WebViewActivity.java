/*
 * Full-screen WebView page opened through launch(), which passes a URL and a title as intent
 * extras. onCreate inflates the layout, configures the WebView, then loads the URL, showing the
 * progress layout until a page finishes. Each page title the WebView receives replaces the
 * intent's title. Links stay inside the WebView, SSL errors cancel the load, downloads go to
 * another app through an ACTION_VIEW intent, and the back icon finishes the activity.
 */
package com.melvabex.dualapp.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;

/**
 * The path is required: BaseActivity.onCreate throws without it and reports this page under it.
 */
@RoutePath(path = "WebViewActivity")
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;

    /**
     * The extra keys must match those read in loadUrlFromIntent.
     */
    public static void launch(Activity context, String requestUrl, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("requestUrl", requestUrl);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Needs webView, progressLayout and titleView bound first, which is why onCreate finds the
     * views and calls initWebView before this.
     */
    private void loadUrlFromIntent() {
        String title = getIntent().getStringExtra("title");
        String requestUrl = getIntent().getStringExtra("requestUrl");
        webView.loadUrl(requestUrl);
        progressLayout.showLoading();
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private TextView titleView;
    ProgressRelativeLayout progressLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity_layout);
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        progressLayout = findViewById(R.id.progressLayId);
        initWebView();
        loadUrlFromIntent();
    }

    private void initWebView() {
        webView = findViewById(R.id.web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // Appends the device maker and model to the default user agent with no separating space,
        // e.g. an agent ending in Safari/537.36 becomes …Safari/537.36BoxModel:Maker/Model.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "BoxModel:" + android.os.Build.MANUFACTURER + "/" + android.os.Build.MODEL);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, lets a secure page load some insecure subresources rather than
            // blocking all mixed content.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
                // Overwrites the title passed in the intent with the page's own title.
                titleView.setText(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Clears the loading state shown in loadUrlFromIntent. This fires for every
                // finished page, not just the first.
                progressLayout.showContent();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView stop loading on any certificate error.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView follow the link itself. This overload is only
                // called from API 24, and older versions use the default String overload.
                return false;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The WebView downloads nothing itself; the URL goes to whichever app handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Only calls super, so BaseActivity's page_end and page_start reports still run.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
