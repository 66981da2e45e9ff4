/*
 * Runs AppConfigManager.execute against the test server and watches the default EventBus for the
 * loaded or failed event it posts. It covers a known client key, which yields the server's labels
 * and theme, and an unknown key, which yields a failure event.
 */
package com.tordevio.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordevio.app.Config;
import com.tordevio.app.ServerRule;
import com.tordevio.sdk.auth.event.AppConfigFailedEvent;
import com.tordevio.sdk.auth.event.AppConfigLoadedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    /**
     * Both event types land here in arrival order, so the list holds Object and the tests cast its
     * entries.
     */
    private final List<Object> mEvents = new ArrayList<>();

    @Before
    public void register() {
        // Registered before each test so that an event posted soon after execute is not missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(AppConfigLoadedEvent event) {
        mEvents.add(event);
    }

    public void onEvent(AppConfigFailedEvent event) {
        mEvents.add(event);
    }

    @Test
    public void fetchesTheConfigOfTheClientKey() throws Exception {
        // The client key comes from the application meta-data that ServerRule sets up.
        new AppConfigManager(RuntimeEnvironment.getApplication()).execute();

        ServerRule.await(() -> !mEvents.isEmpty());
        AppConfig config = ((AppConfigLoadedEvent) mEvents.get(0)).getAppConfig();
        assertEquals("Driver ID", config.usernameLabel);
        assertEquals("#1565C0", config.theme.getPrimaryColorHex());
    }

    @Test
    public void clientErrorFailsWithoutRetry() throws Exception {
        // Replaces the client key with one the server does not know, so the first event must be a
        // failure.
        mServer.setMetaData(Config.META_CLIENT_KEY, "unknown");
        new AppConfigManager(RuntimeEnvironment.getApplication()).execute();

        ServerRule.await(() -> !mEvents.isEmpty());
        assertTrue(mEvents.get(0) instanceof AppConfigFailedEvent);
    }
}
