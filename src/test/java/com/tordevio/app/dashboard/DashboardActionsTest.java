package com.tordevio.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;
import com.tordevio.app.settings.SettingsActivity;
import com.tordevio.app.web.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J08: the dashboard shows the identity's cards, and a menu tap opens the action's screen through
 * ActionHelper (a screen, the embedded browser with its URL, the dialer with the number).
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActionsTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @Test
    public void menuTapsOpenTheActionsScreens() throws Exception {
        Screens.installAppFor(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100")));
        DashboardActivity activity = Screens.signIn("JDOE", "truck123");

        Screens.tapMenu(activity, "Settings");
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screens.tapMenu(activity, "Help");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/help", web.getStringExtra(WebActivity.URL_EXTRA));
        Screens.tapMenu(activity, "Call dispatch");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550100"), dial.getData());
        assertTrue(activity.mCards.getChildCount() > 0);
    }
}
