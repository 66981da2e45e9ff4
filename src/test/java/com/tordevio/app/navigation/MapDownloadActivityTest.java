package com.tordevio.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.here.android.mpa.common.MapEngine;
import com.tordevio.app.R;
import com.tordevio.app.ServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The map download screen lists the wanted packages and installs them (J23).
 */
@RunWith(RobolectricTestRunner.class)
public class MapDownloadActivityTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @After
    public void revokeLicence() {
        MapEngine.setLicenseGrantedForTest(false);
    }

    private MapDownloadActivity open() {
        return Robolectric.buildActivity(MapDownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapDownloadActivity.class)
                        .putExtra(MapDownloadActivity.MAP_PACKAGES_KEY, "North and Central America/USA|Europe/France")
                        .putExtra(MapDownloadActivity.ALLOW_DOWNLOAD_VIA_CELL_KEY, "true")).setup().get();
    }

    @Test
    public void listsAndInstallsTheWantedPackagesOnceTheEngineStarts() throws Exception {
        // The engine's licence check refuses: the screen closes without downloading.
        JsonObject credentials = new JsonObject();
        credentials.addProperty("app_id", "test");
        mServer.server.data.getAsJsonObject("configs").getAsJsonObject("driver-app")
                .add("android_here_credentials", credentials);
        MapDownloadActivity refused = open();
        ServerRule.await(refused::isFinishing);
        assertEquals("", ((TextView) refused.findViewById(R.id.map_download_selections)).getText().toString());

        ShadowToast.reset();

        // This test grants the licence: the known package is listed and installed.
        MapEngine.setLicenseGrantedForTest(true);
        MapDownloadActivity activity = open();
        ServerRule.await(activity::isFinishing);
        String listed = ((TextView) activity.findViewById(R.id.map_download_selections)).getText().toString();
        assertEquals("USA", listed.substring(0, listed.indexOf(" (")));
        assertFalse(listed.contains("France"));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.map_download_progress)).getProgress());
        assertNull(ShadowToast.getLatestToast());
    }
}
