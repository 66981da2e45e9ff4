/*
 * Tests push handling: token refresh in MessagingService and the per-type work of
 * PushJobIntentService. Each push is an Intent of string extras whose "type" selects the branch,
 * handed straight to onHandleWork. Assertions read the posted notifications, their channels and
 * the intents a tap would start, through Robolectric's shadows. Pushes need a signed-in session,
 * so tests sign in through the login screen and then use pushService, which waits until the
 * service's session manager reports the authenticated state before the push is played.
 * openRescanNotification is public and static so other tests can reach the rescan request screen
 * the same way.
 */
package com.tordevio.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.messaging.ConversationDetailActivity;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.rescanning.RescanRequestDetailActivity;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.auth.event.RequestVerifyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    /**
     * Filled by onEvent, which EventBus finds by its name and parameter type once this test object
     * is registered.
     */
    public final List<Object> mEvents = new ArrayList<>();

    /**
     * The test registers only around the onNewToken call, so only events posted during it are
     * counted.
     */
    public void onEvent(RequestVerifyEvent event) {
        mEvents.add(event);
    }

    @Test
    public void newTokenIsSavedAndVerifyRequested() {
        EventBus.getDefault().register(this);
        // A direct call on a created service; the verify request has to be posted before it
        // returns for the count of 1 to hold.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("fcm-token-1");
        EventBus.getDefault().unregister(this);

        // The token is read back through the Kotlin companion object from the application's
        // storage.
        assertEquals("fcm-token-1", MessageSubscriptionManager.Companion.getToken(RuntimeEnvironment.getApplication()));
        assertEquals(1, mEvents.size());
    }

    /** The push service, once the signed-in session takes pushes (Drive Axle authenticated). */
    private static PushJobIntentService pushService() throws InterruptedException {
        // A fresh service on each call. The wait polls until its session manager holds an
        // authentication reporting the authenticated state, which may come after create returns.
        PushJobIntentService service = Robolectric.buildService(PushJobIntentService.class).create().get();
        ServerRule.await(() -> service.mSessionManager.getAuthentication() != null
                && service.mSessionManager.getAuthentication().isDriveAxleAuthenticated());
        return service;
    }

    @Test
    public void newTransactionNotificationOpensTheConversation() throws Exception {
        // Every value is a string, as push data arrives. The sound value ends up in the channel
        // name, and transaction_uuid chooses the conversation the tap opens.
        Intent push = new Intent().putExtra("type", "new_transaction").putExtra("banner", "Load 42 is ready")
                .putExtra("inbox_count", "1").putExtra("transaction_uuid", "tx-1").putExtra("alert", "true").putExtra("sound", "honk");

        // Played before any sign-in: with no session the push must post nothing.
        Robolectric.buildService(PushJobIntentService.class).create().get().onHandleWork(push);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals("not signed in: dropped", 0, shadowOf(manager).size());

        Screens.signIn("JDOE", "truck123");
        // After signing in, the same intent now posts the message notification.
        pushService().onHandleWork(push);

        Notification notification = shadowOf(manager).getNotification(PushJobIntentService.MESSAGE_NOTIFICATION_ID);
        assertEquals("1 new message", shadowOf(notification).getContentTitle().toString());
        // The channel id carries the sound name, so each sound gets its own channel; the last
        // assertion checks that this channel was actually created.
        assertEquals("Message Notification Service: honk", notification.getChannelId());
        // The content intent holds a back stack: the conversation list first, then the detail for
        // transaction tx-1, so Back from the detail returns to the list.
        Intent[] taps = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(ConversationListActivity.class.getName(), taps[0].getComponent().getClassName());
        assertEquals(ConversationDetailActivity.class.getName(), taps[1].getComponent().getClassName());
        assertEquals("tx-1", taps[1].getStringExtra("ARG_TRANSACTION_UUID"));
        assertTrue(manager.getNotificationChannel("Message Notification Service: honk") != null);
    }

    @Test
    public void inboxCountNotificationIsPostedOnAChannelThatExists() throws Exception {
        Screens.signIn("JDOE", "truck123");
        // An inbox_count push carries only the count; the title pluralises it, "3 new messages"
        // here against "1 new message" for a count of 1.
        pushService().onHandleWork(new Intent().putExtra("type", "inbox_count").putExtra("inbox_count", "3"));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(PushJobIntentService.MESSAGE_NOTIFICATION_ID);
        assertEquals("3 new messages", shadowOf(notification).getContentTitle().toString());
        // The channel is looked up by the id the notification uses, so a notification posted on a
        // channel that was never created fails here on the null channel.
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                manager.getNotificationChannel(notification.getChannelId()).getImportance());
    }

    @Test
    public void loadChangedPushSyncsTheLoadsAndTheOpenListShowsTheChange() throws Exception {
        // Opens the loads list and waits for its adapter to show the three loads synced for the
        // driver.
        LoadListActivity loads = (LoadListActivity) Screens.openMenu(Screens.signIn("JDOE", "truck123"), "Loads");
        ListView list = Screens.find(loads.getWindow().getDecorView(), ListView.class);
        ServerRule.await(() -> list.getAdapter().getCount() == 3);

        // Edits the server's copy of the first load, so only a fresh fetch triggered by the push
        // can show the new name.
        mServer.server.data.getAsJsonObject("loads").getAsJsonObject("by_user").getAsJsonArray("JDOE")
                .get(0).getAsJsonObject().addProperty("display_identifier", "Load 1001 (rerouted)");
        pushService().onHandleWork(new Intent().putExtra("type", "load_changed").putExtra("load_id", "L-1001"));

        // Polls the adapter's first item until it equals the edited name, with no user action on
        // the open list.
        ServerRule.await(() -> "Load 1001 (rerouted)".equals(list.getAdapter().getItem(0)));
    }

    @Test
    public void rescanNotificationOpensTheRequestAndDeclineRemovesIt() throws Exception {
        Screens.signIn("JDOE", "truck123");
        // Opens request 12 through its notification, leaving the detail screen on top.
        RescanRequestDetailActivity detail = openRescanNotification("12");
        // A later request's notification leaves this one's tap working.
        pushService().onHandleWork(new Intent().putExtra("type", "new_rescan_request").putExtra("rescan_id", "13")
                .putExtra("banner", "Page 3 is blurred"));
        // Posting the second request's notification must not cancel the first one's pending
        // intent, which is looked up again by its notification id.
        assertFalse(shadowOf(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(4108).contentIntent).isCanceled());
        // The screen text is every text view in order, each followed by a newline: the banner with
        // its suffix, the load, document and page, then the two buttons.
        assertEquals("Page 2 is blurred: please scan it again.\nLoad 1001, BOL, page 2\nRescan\nDecline\n",
                Screens.texts(detail.findViewById(android.R.id.content)));

        // Decline closes the screen and removes the request's notification, which the null lookup
        // confirms.
        detail.findViewById(R.id.decline_button).performClick();
        assertTrue(detail.isFinishing());
        assertEquals("the declined request's notification goes", null, shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(4108));
    }

    /** Plays the push of a rescan request and opens what a tap on its notification opens. */
    public static RescanRequestDetailActivity openRescanNotification(String id) throws InterruptedException {
        // Cast to the app's own Application so its component can supply the RescanManager whose
        // list is polled.
        Application app = (Application) RuntimeEnvironment.getApplication();
        RescanManager requests = app.getAppComponent().rescanManager();
        pushService().onHandleWork(new Intent()
                .putExtra("type", "new_rescan_request").putExtra("rescan_id", id).putExtra("load_number", "1001")
                .putExtra("banner", "Page 2 is blurred"));
        // The request is stored asynchronously; the wait ends once the list is non-empty, which
        // assumes it was empty before this call.
        ServerRule.await(() -> !requests.getRescanRequests().isEmpty());

        // The notification id is RESCAN_NOTIFICATION_ID_START plus the numeric rescan id, so each
        // request has its own notification and a later one cannot overwrite an earlier one.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(PushJobIntentService.RESCAN_NOTIFICATION_ID_START + Integer.parseInt(id));
        assertEquals("Rescan requested for load 1001", shadowOf(notification).getContentTitle().toString());
        // A tap starts two intents: the document list underneath and the request detail on top.
        // Only the detail is built, and setup takes it to resumed.
        Intent[] taps = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(DocumentListActivity.class.getName(), taps[0].getComponent().getClassName());
        return Robolectric.buildActivity(RescanRequestDetailActivity.class, taps[1]).setup().get();
    }
}
