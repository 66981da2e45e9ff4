/*
 * The start: does the host's part, what Android does on a device, for the app running on
 * Robolectric. It opens the launcher activity that the manifest names, follows the activities
 * that the app starts, and prints what the screen shows. example/start.sh runs it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Launches the app from its launcher activity and prints the first screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The screen counts as settled once describe() returns the same text for SETTLE_MS; TIMEOUT_MS
     * caps the whole wait even if the screen keeps changing.
     */
    private static final long SETTLE_MS = 1500;
    private static final long TIMEOUT_MS = 20000;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android starts the manifest's content providers with the app; here the host does it.
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // The providers array is null when the manifest declares none, so the loop then runs over
        // an empty array.
        for (ProviderInfo provider : providers != null ? providers : new ProviderInfo[0]) {
            // Each provider is created from its class name and registered under its authority
            // before any activity starts, so queries made from the first onCreate can resolve.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);

        String shown = "";
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        long stableSince = System.currentTimeMillis();
        // Example: if the text last changes at 2000 ms, the loop stops at about 3500 ms; a screen
        // that never settles stops at 20000 ms.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < SETTLE_MS) {
            // Runs every task posted to the main looper so far, including pending startActivity
            // calls and UI updates.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each start is followed
            // once; only intents with an explicit component are launched, and the previous
            // activity is left as it is.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = launch(next);
            }
            String now = describe(activity);
            if (!now.equals(shown)) {
                shown = now;
                stableSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        System.out.println(shown);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the new activity through create, start, postCreate, resume and visible
        // before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        // Only the most recent dialog is considered, and only while it is still showing; its texts
        // follow the activity's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Non-empty text is printed indented; an empty field falls back to its hint in
            // brackets, e.g. an empty field with hint Email prints "  [Email]".
            if (text.getText().length() > 0) {
                out.append("  ").append(text.getText()).append('\n');
            } else if (text.getHint() != null) {
                out.append("  [").append(text.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child order, so the output follows the layout
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
