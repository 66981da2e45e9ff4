/*
 * Signs in against the rule's test server and drives the dashboard's menu, checking through the
 * Robolectric shadow which intent each tap started. The first test registers an app for the dial
 * intent and appends two extra menu items to the first user's identity in the server data before
 * signing in, so the signed-in identity carries them. Each check uses getNextStartedActivity,
 * which removes the intent it returns, so the checks must follow the taps one for one and in
 * order. The other tests open screens from the menu and poll with ServerRule.await until their
 * lists fill or their loaders finish.
 */
package com.tordevio.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;

import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.app.payroll.PaycheckListActivity;
import com.tordevio.app.settings.SettingsActivity;
import com.tordevio.app.todo.TodoListActivity;
import com.tordevio.app.web.WebActivity;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard shows the identity's cards, and a menu tap opens the action's screen through
 * ActionHelper (a screen, the embedded browser with its URL, the dialer with the number, a launch
 * URL's fallback; nothing for a send-transaction item without a form); To do
 * and Pay sync when they open and list the server's items; Navigation opens without a load.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActionsTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own rule; the tests edit its
     * server's data to change what the app will load.
     */
    @Rule
    public ServerRule mServer = new ServerRule();

    @Test
    public void menuTapsOpenTheActionsScreens() throws Exception {
        // Registers a handler for a dial intent to tel:5550100, the number the Call dispatch item
        // is expected to dial further down.
        Screens.installAppFor(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100")));
        // Appends a send-transaction item with no form properties to the first user's identity
        // menu; this must run before signIn so the identity the app receives includes it.
        mServer.server.data.getAsJsonObject("auth").getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonObject("identity").getAsJsonArray("menu")
                .add(JsonParser.parseString("{\"type\": \"send-transaction\", \"label\": \"Report status\"}"));
        // This launch-URL item has an app URL only for ios and a fallback URL only for android, so
        // on Android the tap should go to the fallback.
        mServer.server.data.getAsJsonObject("auth").getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonObject("identity").getAsJsonArray("menu")
                .add(JsonParser.parseString("{\"type\": \"launch-url\", \"label\": \"Fleet app\", \"properties\": {"
                        + "\"app-url\": {\"ios\": \"fleet://\"}, \"fallback-url\": {\"android\": \"https://example.com/fleet\"}}}"));
        // Every tap below is made on this dashboard, and the intents it starts are queued on its
        // shadow.
        DashboardActivity activity = Screens.signIn("JDOE", "truck123");

        // A send-transaction item without a form has nothing to send: the tap opens nothing.
        Screens.tapMenu(activity, "Report status");
        // A null here proves this tap started nothing, and it leaves the queue empty for the next
        // tap's check.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A launch-URL item with no Android app URL opens its Android fallback.
        Screens.tapMenu(activity, "Fleet app");
        assertEquals(Uri.parse("https://example.com/fleet"), shadowOf(activity).getNextStartedActivity().getData());

        Screens.tapMenu(activity, "Settings");
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screens.tapMenu(activity, "Help");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The embedded browser receives its page as the URL_EXTRA string, here on the test
        // server's local address.
        assertEquals("http://127.0.0.1:8080/help", web.getStringExtra(WebActivity.URL_EXTRA));
        Screens.tapMenu(activity, "Call dispatch");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550100"), dial.getData());
        // The card container still has children after all the taps, so the dashboard drew the
        // identity's cards.
        assertTrue(activity.mCards.getChildCount() > 0);
    }

    @Test
    public void toDoAndPayListTheServersItemsAfterSignIn() throws Exception {
        DashboardActivity dashboard = Screens.signIn("JDOE", "truck123");
        TodoListActivity todo = (TodoListActivity) Screens.openMenu(dashboard, "To do");
        ListView todos = Screens.find(todo.getWindow().getDecorView(), ListView.class);
        // The list fills after the sync, which runs asynchronously, so the test polls for the
        // server's two to-do items before reading the first one.
        ServerRule.await(() -> todos.getAdapter().getCount() == 2);
        assertEquals("Renew medical card", todos.getAdapter().getItem(0));

        PaycheckListActivity pay = (PaycheckListActivity) Screens.openMenu(dashboard, "Pay");
        ListView paychecks = Screens.find(pay.getWindow().getDecorView(), ListView.class);
        // Three pay rows are expected; index 2, the third, is the net pay line with its amount
        // formatted as currency.
        ServerRule.await(() -> paychecks.getAdapter().getCount() == 3);
        assertEquals("Pay", pay.getTitle().toString());
        assertEquals("Net pay: $1,284.00", paychecks.getAdapter().getItem(2));
    }

    @Test
    public void navigationWithoutALoadOpensWithoutFailure() throws Exception {
        List<Throwable> failures = new ArrayList<>();
        // A failure on another thread, such as a loader's worker, would not fail the test by
        // itself; the handler collects such failures, and the previous handler is saved so it can
        // be restored.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
        try {
            // Signs in the second user, who, as the test's name says, has no load, and opens
            // Navigation from that user's menu.
            NavigationActivity navigation = (NavigationActivity) Screens.openMenu(Screens.signIn("ASMITH", "haul456"), "Navigation");
            // The wait ends on either a caught failure or the end of all the screen's loaders, so
            // a crash stops it early instead of letting it time out.
            ServerRule.await(() -> !failures.isEmpty() || !LoaderManager.getInstance(navigation).hasRunningLoaders());
        } finally {
            // Restored in finally so that a failing open does not leave the collector installed
            // for later tests.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing against an empty list prints the caught throwables when the assertion fails,
        // which an isEmpty check would not do.
        assertEquals(new ArrayList<>(), failures);
    }
}
