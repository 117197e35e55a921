/*
 * Hosts one WebView that loads the url extra, or about:blank when it is absent, under the title
 * extra. The static instance points at the most recently created screen until that screen is
 * destroyed. pauseAudio runs script through it, and background music does not resume while it is
 * set. The redirect extra decides whether link navigation stays in the WebView or goes out through
 * an ACTION_VIEW intent.
 */
package net.brirotix.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sinarostami.toolbar.Toolbar;

import app.core.SessionActivity;

import net.brirotix.android.R;

/**
 * Shows a page (extras "title" and "url"). With "redirect" true, links the page follows stay in
 * the screen; otherwise they open in the browser.
 */
public class WebBrowserActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Null while no page screen exists; each onCreate replaces it with the newest screen.
     */
    public static WebBrowserActivity instance;

    public WebView webView;

    public static void start(Activity activity, String title, String url) {
        // This is the redirect-false case, in which followed links leave for the system handler.
        startWithRedirect(activity, title, url, false);
    }

    public static void startWithRedirect(Activity activity, String title, String url, boolean redirect) {
        activity.startActivity(new Intent(activity, WebBrowserActivity.class)
                .putExtra("title", title).putExtra("url", url).putExtra("redirect", redirect));
    }

    /**
     * Pauses what a page plays, so it does not sound over the player.
     */
    public static void pauseAudio() {
        // Does nothing without a live screen; the script pauses every audio and video element, and
        // the null callback ignores its result.
        if (instance != null) {
            instance.webView.evaluateJavascript(
                    "document.querySelectorAll('audio,video').forEach(function(m){m.pause();});", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        instance = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        toolbar.setOnMenuItemClickListener(this);
        final boolean redirect = getIntent().getBooleanExtra("redirect", false);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load the link itself, while returning true
                // after firing ACTION_VIEW cancels the in-page load.
                if (redirect) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                return true;
            }
        });
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url == null ? "about:blank" : url);
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        finish();
    }

    @Override
    public void onDestroy() {
        // The field is cleared only if it still points at this screen, so destroying an older
        // screen does not drop a newer screen's reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
