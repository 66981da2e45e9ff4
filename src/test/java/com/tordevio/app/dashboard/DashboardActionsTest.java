package com.tordevio.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tordevio.app.Prefs;
import com.tordevio.app.ServerRule;
import com.tordevio.app.settings.SettingsActivity;
import com.tordevio.app.web.WebActivity;
import com.tordevio.sdk.auth.Authentication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;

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
        JsonObject data = new Gson().fromJson(new FileReader("stubs/server/data.json"), JsonObject.class);
        JsonObject jdoe = data.getAsJsonObject("auth").getAsJsonArray("users").get(0).getAsJsonObject();
        Prefs.putIdentity(RuntimeEnvironment.getApplication(),
                new Gson().fromJson(jdoe.get("identity"), Authentication.class));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "other.dialer";
        dialer.activityInfo.name = "other.dialer.Dial";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100")), dialer);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView menu = find(activity.getWindow().getDecorView());

        tap(menu, "Settings");
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(menu, "Help");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/help", web.getStringExtra(WebActivity.URL_EXTRA));
        tap(menu, "Call dispatch");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550100"), dial.getData());
        assertTrue(activity.mCards.getChildCount() > 0);
    }

    private static ListView find(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(ListView menu, String label) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }
}
