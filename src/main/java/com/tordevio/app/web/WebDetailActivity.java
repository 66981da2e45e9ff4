/*
 * Shows one web page in a WebView that is built in code and added to the layout's container. The
 * address comes from the launching intent's url extra and the title from its page_title extra.
 * onCreate fills the injected fields, builds the WebView and starts the load. The inner client
 * then shows a progress dialog while a page loads, refreshes the menu when it finishes, and sends
 * links with other schemes, or to the login path, to other apps. A pdf media type routes the load
 * through an online viewer and hides the print item; otherwise print sends the WebView's current
 * content to the print manager. onDestroy releases the dialog and the WebView.
 */
package com.tordevio.app.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.view.ColoredProgressDialog;

import javax.inject.Inject;

public class WebDetailActivity extends InjectingActionBarMotionActivity {
    public static String URL_EXTRA = "url";
    public static String PAGE_TITLE_EXTRA = "page_title";

    /**
     * Names an intent extra for the content type; only a case-insensitive "pdf" changes behaviour,
     * in loadUrl and onCreateOptionsMenu.
     */
    public static String MEDIA_TYPE = "media_type";

    public static String METHOD_GET = "GET";

    private static final String LOG_TAG = WebDetailActivity.class.getName();

    /**
     * Non-null only while a load's dialog is showing: the client creates it on page start and
     * clears it on page finish, so starts that overlap share one dialog.
     */
    protected ColoredProgressDialog progressDialog = null;

    protected WebView view;
    protected WebViewClient mWebViewClient;
    protected ViewGroup webViewPlaceholder;

    @Inject
    protected SessionManager mSessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InjectingApplication app = (InjectingApplication) getApplicationContext();
        // Injection runs before initWebView, so injected fields, including the config read by the
        // client, are set before any page load starts.
        app.getAppComponent().inject(this);

        setContentView(R.layout.activity_web_detail);

        // Must follow setContentView, since initWebView looks up the container view in that
        // layout.
        initWebView(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The title comes only from the intent; it is never updated from the loaded page's own
        // title.
        setTitle(getIntent().getStringExtra(PAGE_TITLE_EXTRA));
    }

    protected void initWebView(Bundle savedInstanceState) {

        Log.d(LOG_TAG, "initWebView()");

        webViewPlaceholder = findViewById(R.id.webViewContainer);

        // On a fresh activity view is null here, so a WebView is built; the guard stops a second
        // call from building and adding another one.
        if (view == null) {
            Log.d(LOG_TAG, "initWebView: creating new webview.");
            view = new WebView(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mWebViewClient = new WebActivityWebViewClient();
            view.setWebViewClient(mWebViewClient);
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setPluginState(WebSettings.PluginState.ON);

            // Pan/zoom controls
            view.getSettings().setBuiltInZoomControls(true);
            view.getSettings().setLoadWithOverviewMode(true);
            view.getSettings().setUseWideViewPort(true);

            // Popups
            view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // Database and DOM storage let page scripts keep data in the WebView's storage.
            view.getSettings().setDatabaseEnabled(true);
            view.getSettings().setDomStorageEnabled(true);

            // Remove the built-in JavaScript bridges so page scripts cannot reach Java through them
            view.removeJavascriptInterface("searchBoxJavaBridge_");
            view.removeJavascriptInterface("accessibility");
            view.removeJavascriptInterface("accessibilityTraversal");

            loadUrl(getIntent().getStringExtra(URL_EXTRA));

            WebUtil.handleHardwareAcceleration(view);

            webViewPlaceholder.addView(view);
        }
    }

    /** The loading dialog and the WebView go with the activity. */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // view is set in onCreate through initWebView, so it is non-null here; destroying it
        // releases the WebView's resources as the activity ends.
        view.destroy();
        super.onDestroy();
    }

    public WebView getView() {
        return view;
    }

    public WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again each time a page finishes, because onPageFinished calls
        // supportInvalidateOptionsMenu; the result depends only on the intent, so the print item's
        // visibility never changes between pages.
        getMenuInflater().inflate(R.menu.web_detail, menu);
        // A MEDIA_TYPE extra holding null counts as no media type, as in loadUrl.
        if (getIntent().hasExtra(MEDIA_TYPE)) {
            if ("pdf".equalsIgnoreCase(getIntent().getStringExtra(MEDIA_TYPE))) {
                MenuItem printOption = menu.findItem(R.id.action_print);
                if (printOption != null) {
                    printOption.setVisible(false);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up in the action bar acts like Back, closing this activity.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        } else if (id == R.id.action_print) {
            print();
        }
        // After print() the call still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void loadUrl(String url) {
        // Example: with media type "PDF" and url U, the result is the viewer address followed by U
        // exactly as given, with no encoding; any other media type, or none, loads U unchanged.
        String urlFormatted = url;
        // PDFs are shown through the embedded Google Drive viewer
        if (getIntent().hasExtra(MEDIA_TYPE) && getIntent().getStringExtra(MEDIA_TYPE) != null
                && getIntent().getStringExtra(MEDIA_TYPE).equalsIgnoreCase("pdf")) {
            urlFormatted = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
        }
        view.loadUrl(urlFormatted);
    }

    private void print() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // The job name is the app name plus " Print Job"; the adapter prints whatever page the
        // WebView holds at this moment, with default print attributes.
        String jobName = getString(R.string.app_name) + " Print Job";
        PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter(jobName);
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());

        // Logged once the job is handed to the print manager, not when printing ends.
        Analytics.logEvent(Analytics.WebEvent.WEB_PRINT);
    }

    /**
     * Inner, non-static class, so it can read and replace the activity's progressDialog and call
     * the activity's methods.
     */
    public class WebActivityWebViewClient extends WebViewClient {
        /**
         * Set after the first page finishes and never reset.
         */
        private boolean mHasLoaded = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(LOG_TAG, "Page load started: " + url);

            // Only one dialog at a time: a start while one is showing, such as a redirect or a
            // second load, reuses it.
            if (progressDialog == null) {
                try {
                    progressDialog = ColoredProgressDialog.show(WebDetailActivity.this, "Loading",
                            "Loading...", true, true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling before any page has finished closes the activity; after
                            // that, cancelling only closes the dialog.
                            if (!mHasLoaded)
                                onBackPressed();
                        }
                    });
                } catch (Exception e) {
                    // A failure to show the dialog is only logged; the page keeps loading without
                    // one and progressDialog stays null, so the next page start tries again.
                    Log.w(LOG_TAG, "Error showing progress dialog: " + e.getMessage());
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Makes Android rebuild the options menu through onCreateOptionsMenu.
            supportInvalidateOptionsMenu();

            Log.d(LOG_TAG, "Page load finished: " + url);

            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                    // Cleared so that the next page start shows a new dialog.
                    progressDialog = null;
                } catch (Exception e) {
                    Log.i(LOG_TAG, "Error dismissing progress dialog: " + e.getMessage(), e);
                }
            }
            mHasLoaded = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mConfig is the config field inherited from the superclass and filled by injection.
            String loginUrl = mConfig.getDriveAxleBaseUrl() + "/login";
            // Example: an https link that does not contain the login URL returns false and loads
            // here; a tel: link, or any URL containing the login URL, goes to the else branch. The
            // scheme test is case-sensitive, so "HTTPS:" is sent out too.
            if ((url.startsWith("http:") || url.startsWith("https:")) && !url.contains(loginUrl)) {
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Checks for a handling app first, since startActivity with no match would throw
                // ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Log.d(LOG_TAG, "No Intent available to handle action");
                }

                // True in both branches, so the WebView never loads these URLs itself, even when
                // no app can open them.
                return true;
            }
        }
    }
}
