/*
 * Static helpers that drive screens under Robolectric. They build activities, wait with
 * ServerRule.await, perform the user's typing and taps, and open each screen that an activity
 * starts by building it from the started Intent. They can also register a fake external app for an
 * intent, and search a view tree for a view or for visible text.
 */
package com.tordevio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's and the user's part for the tests: opens the launcher screen, types into the
 * login form, taps menu items and opens the screens that the app starts.
 */
public class Screens {

    /** Opens the login screen, signs in with the form and opens the dashboard the app starts. */
    public static DashboardActivity signIn(String username, String password) throws InterruptedException {
        // setup runs the activity through create, start and resume.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits until the form's views exist, running the main looper in the meantime.
        ServerRule.await(() -> login.findViewById(R.id.username) != null);
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        CheckBox terms = login.findViewById(R.id.termsCheckBox);
        // The terms box is ticked only when it is visible; a hidden box is left as it is.
        if (terms.getVisibility() == View.VISIBLE) {
            terms.setChecked(true);
        }
        login.findViewById(R.id.login).performClick();
        // The cast fails unless login opened the dashboard.
        return (DashboardActivity) next(login);
    }

    /** Waits for the activity to start another screen and opens it, as Android does. */
    public static Activity next(Activity from) throws InterruptedException {
        // peek leaves the intent in place until one has been started.
        ServerRule.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Unlike peek, this call removes the intent, so the next call to next sees only later
        // starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The activity is built with the started Intent, so it sees the same extras the app
            // passed.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the side menu's item with this label. */
    public static void tapMenu(InjectingActionBarDrawerActivity activity, String label) {
        // Reads the activity's menu list directly and matches on the label text.
        for (int i = 0; i < activity.mMenuActions.size(); i++) {
            if (label.equals(activity.mMenuActions.get(i).getLabel())) {
                // The item's position and id are both passed as i, and no view is given.
                activity.mDrawerList.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no item has this label.
        throw new AssertionError("no menu item " + label);
    }

    /** Taps the side menu's item with this label and opens the screen that it starts. */
    public static Activity openMenu(InjectingActionBarDrawerActivity activity, String label) throws InterruptedException {
        tapMenu(activity, label);
        return next(activity);
    }

    /** Plays another app, installed, whose activity handles this intent (a dialer, a browser). */
    public static void installAppFor(Intent intent) {
        // Registers a resolver entry so that the package manager reports an activity for this
        // intent, as an installed app would.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "other.app";
        app.activityInfo.name = "other.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** The first view of this type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first, checking a parent before its children, so the first match in
        // layout order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that the view and its children show, a line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // isShown skips text views that are hidden themselves or under a hidden parent.
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children's texts follow the parent's text, each ending with a newline.
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
