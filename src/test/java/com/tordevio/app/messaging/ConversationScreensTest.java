/*
 * Checks that the messages screen reached from the menu after sign-in fills from the server's sync
 * and that tapping a row opens that conversation's detail screen. Both screens fill their lists
 * asynchronously, so each check waits for the expected count of two before reading items or the
 * title.
 */
package com.tordevio.app.messaging;

import static org.junit.Assert.assertEquals;

import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After sign-in, the menu's Messages syncs and lists the conversations; a tap opens one.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationScreensTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @Test
    public void listFillsFromTheSyncAndATapOpensTheConversation() throws Exception {
        // Signs in as JDOE, opens the menu entry by its label, and casts the screen that starts.
        ConversationListActivity list = (ConversationListActivity) Screens.openMenu(Screens.signIn("JDOE", "truck123"), "Messages");
        ServerRule.await(() -> list.mListView.getCount() == 2);
        // The list's item is the conversation title string itself, and the same string becomes the
        // detail screen's title.
        assertEquals("Load 1001 pickup", list.mListView.getItemAtPosition(0));

        // A null view with position 0 and id 0 acts as a tap on the first row.
        list.mListView.performItemClick(null, 0, 0);
        ConversationDetailActivity detail = (ConversationDetailActivity) Screens.next(list);
        ServerRule.await(() -> detail.mListView.getCount() == 2);
        assertEquals("Load 1001 pickup", detail.getTitle().toString());
    }
}
