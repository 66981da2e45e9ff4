package com.tordevio.app.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.tordevio.app.ServerRule;
import com.tordevio.app.push.PushJobIntentService;
import com.tordevio.sdk.auth.Authentication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationScreensTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @Test
    public void listFillsFromTheSyncAndATapOpensTheConversation() throws Exception {
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        assertEquals(0, list.mListView.getCount());

        // A new message's push syncs the conversations.
        PushJobIntentService push = Robolectric.buildService(PushJobIntentService.class).create().get();
        push.mSessionManager.setAuthentication(new Gson().fromJson("{\"token\": \"" + mServer.signIn("JDOE", "truck123")
                + "\", \"drive_axle_token\": \"da-1\", \"username\": \"JDOE\"}", Authentication.class));
        push.processMessage(new Intent().putExtra("type", "new_transaction").putExtra("inbox_count", "2").getExtras());
        ServerRule.await(() -> list.mListView.getCount() == 2);
        assertEquals("Load 1001 pickup", list.mListView.getItemAtPosition(0));

        list.mListView.performItemClick(null, 0, 0);
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        ConversationDetailActivity detail = Robolectric.buildActivity(ConversationDetailActivity.class, detailIntent).setup().get();
        ListView messages = detail.mListView;
        ServerRule.await(() -> messages.getCount() == 2);
        assertEquals("Load 1001 pickup", detail.getTitle().toString());
    }
}
