/*
 * Opens the map download screen the way a browser opens an Intent URL and checks what it lists,
 * installs, and shows when the map engine refuses to start. open parses the URL, resolves it the
 * way a browser would with only the browsable category and no explicit target, and builds whatever
 * exported activity answers. The tests grant or leave off the engine's static licence flag and
 * reset it afterwards; one test swaps in a context shadow that reports an empty second storage
 * volume.
 */
package com.tordevio.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * An Intent URL starts the map download screen, which installs the packages it lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDownloadActivityTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @After
    public void revokeLicence() {
        // The licence flag is static, so the grant made in one test would otherwise carry over to
        // the next.
        MapEngine.setLicenseGrantedForTest(false);
    }

    /** Opens the Intent URL as a browser does: only a browsable, exported activity may take it. */
    private MapDownloadActivity open() throws Exception {
        // In the intent scheme, "S." marks a string extra, so both map_packages and
        // allow_download_via_cell reach the screen as strings; the package list is pipe-separated
        // and encoded so its slashes and spaces survive the URL.
        Intent intent = Intent.parseUri("intent:#Intent;package=com.tordevio.app;S.map_packages="
                + Uri.encode("North and Central America/USA|Europe/France")
                + ";S.allow_download_via_cell=true;end", Intent.URI_INTENT_SCHEME);
        // A browser adds the browsable category and clears the component and selector, so only the
        // manifest's intent filters can choose the activity.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // An activity that is not exported could not be started from a browser, so the test fails
        // here rather than building it directly.
        assertTrue(target.activityInfo.exported);
        return (MapDownloadActivity) Robolectric.buildActivity(Class.forName(target.activityInfo.name)
                .asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void intentUrlStartsTheDownloadOfItsPackagesOnceTheEngineStarts() throws Exception {
        // The engine's licence check refuses the config's credentials: the screen says so and closes.
        MapDownloadActivity refused = open();
        // With the placeholder credentials the screen finishes on its own; the test waits for that
        // before reading the toast.
        ServerRule.await(refused::isFinishing);
        assertEquals("MapEngine failed to initialize: INVALID_CREDENTIALS", ShadowToast.getTextOfLatestToast());
        // An empty selections text shows nothing was listed before the refusal.
        assertEquals("", ((TextView) refused.findViewById(R.id.map_download_selections)).getText().toString());

        // Clears the refusal toast so the null check at the end covers only the licensed run.
        ShadowToast.reset();

        // This test grants the licence: the known package is listed and installed.
        MapEngine.setLicenseGrantedForTest(true);
        MapDownloadActivity activity = open();
        ServerRule.await(activity::isFinishing);
        String listed = ((TextView) activity.findViewById(R.id.map_download_selections)).getText().toString();
        // The listed text starts with the package name followed by " (", so the part before that
        // is compared; for "USA (...)" it gives "USA".
        assertEquals("USA", listed.substring(0, listed.indexOf(" (")));
        assertFalse(listed.contains("France"));
        // A progress of 100 means the install ran to its end before the screen finished.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.map_download_progress)).getProgress());
        assertNull(ShadowToast.getLatestToast());
    }

    /** Plays a device whose SD card slot is empty: its volume is listed as null. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class SdCardRemoved extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The first entry is the ordinary external files directory and the second is null, as
            // a device reports a volume that is not mounted.
            return new File[]{getExternalFilesDir(type), null};
        }
    }

    @Test
    @Config(shadows = SdCardRemoved.class)
    public void withTheSdCardRemovedTheMapCacheStaysOnTheDevice() throws Exception {
        MapDownloadActivity activity = open();
        ServerRule.await(activity::isFinishing);
        // The map cache directory must end up under the first, non-null external files directory.
        assertTrue(new File(activity.getExternalFilesDir(null), ".here-maps").isDirectory());
    }

    @Test
    public void theDownloadButtonWaitsForThePackageList() throws Exception {
        // Tapped before the package list has come, the button installs nothing and stays.
        MapDownloadActivity activity = open();
        // The tap comes straight after open returns, before the package list has arrived.
        activity.findViewById(R.id.map_download_force).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_download_force).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_container).getVisibility());
        // Waiting for the screen to finish keeps its work from running into the next test.
        ServerRule.await(activity::isFinishing);
    }
}
