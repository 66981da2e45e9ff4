/*
 * Finishes the parent's web view setup for a menu action's page. Only when this call created the
 * view does it add title tracking, and an authenticated load of the URL, according to the intent's
 * boolean extras. A second call on an existing view changes nothing.
 */
package com.tordevio.app.web;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tordevio.sdk.auth.Authentication;

import java.util.HashMap;
import java.util.Map;

/**
 * The embedded browser of menu actions: the page of URL_EXTRA, requested with the session's token
 * when AUTHENTICATE_EXTRA is set, and titled by the page when LOAD_TITLE_EXTRA is set.
 */
public class WebActivity extends WebDetailActivity {

    public static final String AUTHENTICATE_EXTRA = "authenticate";
    public static final String LOAD_TITLE_EXTRA = "load_title";
    public static final String METHOD_EXTRA = "method";

    @Override
    protected void initWebView(Bundle savedInstanceState) {
        // Records whether the view was null before the parent's setup runs, so the extras are
        // applied only once, to a freshly made view.
        boolean created = view == null;
        super.initWebView(savedInstanceState);
        if (!created) {
            return;
        }
        if (getIntent().getBooleanExtra(LOAD_TITLE_EXTRA, false)) {
            view.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView webView, String title) {
                    setTitle(title);
                }
            });
        }
        // Without a session identity nothing is loaded here, even when AUTHENTICATE_EXTRA is set.
        Authentication auth = mSessionManager.getAuthentication();
        if (getIntent().getBooleanExtra(AUTHENTICATE_EXTRA, false) && auth != null) {
            Map<String, String> headers = new HashMap<>();
            // Same "Token token=..." form that AuthManager sends. The headers go only with this
            // first request, not with links the page follows.
            headers.put("Authorization", "Token token=" + auth.getToken());
            view.loadUrl(getIntent().getStringExtra(URL_EXTRA), headers);
        }
    }
}
