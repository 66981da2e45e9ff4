/*
 * Builds the web page screen from an intent and checks the URL the WebView loads and the title it
 * shows. The screen's WebViewClient decides per link: a tel link and the sign-in page are handed
 * to another app through ACTION_VIEW, while another page on the same server loads in place. The
 * second test shows that a media type extra holding null still loads the page and exposes the
 * print action.
 */
package com.tordevio.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;

import com.tordevio.app.R;
import com.tordevio.app.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * The web page screen opens the URL it is given; other schemes and the sign-in page leave
 * for another app, plain web links stay.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDetailActivityTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @Test
    public void opensUrlAndSendsOutsideLinksAway() {
        String help = mServer.server.getBaseUrl() + "/help";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class)
                .putExtra(WebDetailActivity.URL_EXTRA, help)
                .putExtra(WebDetailActivity.PAGE_TITLE_EXTRA, "Help");
        // setup() takes the activity through create, start and resume, so the page has loaded
        // before the checks.
        WebDetailActivity activity = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();

        // The WebView shadow records the last URL passed to loadUrl.
        assertEquals(help, shadowOf(activity.getView()).getLastLoadedUrl());
        assertEquals("Help", activity.getTitle().toString());

        String dial = "tel:5550100";
        String login = mServer.server.getBaseUrl() + "/login?next=/a";
        // Registers a viewer in another package for each URL that must leave, so the ACTION_VIEW
        // intent resolves; the terms page gets none.
        for (String url : new String[]{dial, login}) {
            ResolveInfo viewer = new ResolveInfo();
            viewer.activityInfo = new ActivityInfo();
            viewer.activityInfo.packageName = "other.app";
            viewer.activityInfo.name = "other.app.Viewer";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)), viewer);
        }
        // True means the WebView does not load the link, and the activity starts an outside viewer
        // for it.
        assertTrue(activity.getWebViewClient().shouldOverrideUrlLoading(activity.getView(), dial));
        assertEquals(Uri.parse(dial), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.getWebViewClient().shouldOverrideUrlLoading(activity.getView(), login));
        assertEquals(Uri.parse(login), shadowOf(activity).getNextStartedActivity().getData());
        // False leaves the terms page to load in the WebView.
        assertFalse(activity.getWebViewClient().shouldOverrideUrlLoading(activity.getView(),
                mServer.server.getBaseUrl() + "/terms"));
    }

    @Test
    public void aMediaTypeExtraHoldingNullOpensThePageWithItsMenu() {
        String help = mServer.server.getBaseUrl() + "/help";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class)
                .putExtra(WebDetailActivity.URL_EXTRA, help).putExtra(WebDetailActivity.MEDIA_TYPE, (String) null);
        WebDetailActivity activity = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        assertEquals(help, shadowOf(activity.getView()).getLastLoadedUrl());
        // The host builds the screen's options menu: it can print.
        Menu menu = new RoboMenu(activity);
        // The test calls onCreateOptionsMenu itself with a RoboMenu, because building the activity
        // does not fill a menu it can read.
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_print).isVisible());
    }
}
