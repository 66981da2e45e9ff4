/*
 * Turns server-defined menu actions into what the app does when one of them is tapped.
 * loadResources collects the icon resource names of the menu actions and dashboard items for the
 * screen's density and passes them to a ResourceManager in a single load call.
 * buildIntentForAction switches on the action's type and reads its JSON properties, data, form
 * codes and the optional current load to build an Intent for an in-app screen, a browser, the
 * dialer or another installed app. Some types act directly instead, by posting an event on the
 * default EventBus or by showing a toast or alert, and then give back null. The two static methods
 * share no state and can be called in any order.
 */
package com.tordevio.app.action;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.tordevio.app.Application;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.pridatra.event.PridatraDashboardEvent;
import com.tordevio.app.pridatra.event.RecallPridatraEvent;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.messaging.NewConversationActivity;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.app.news.NewsListActivity;
import com.tordevio.app.payroll.PaycheckListActivity;
import com.tordevio.app.scanning.DocumentPropertiesActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.scanning.ScanFlowHelper;
import com.tordevio.app.screens.ScreenActivity;
import com.tordevio.app.settings.SettingsActivity;
import com.tordevio.app.todo.TodoListActivity;
import com.tordevio.app.videos.VideoLibraryActivity;
import com.tordevio.app.web.WebActivity;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.scanning.BatchScanControl;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.res.ResourceManager;
import com.google.common.collect.FluentIterable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static methods; no instance is needed and nothing is kept between calls.
 */
public class ActionHelper {

    private static final String LOG_TAG = ActionHelper.class.getName();

    /**
     * Builds a single list so that icons for both the flattened menu and the dashboard are
     * requested together. Items with no icon, or whose icon has no entry for the current density,
     * are skipped rather than added as null.
     */
    public static void loadResources(Activity activity, ResourceManager resourceManager, Authentication authentication) {
        DisplayMetrics metrics = new DisplayMetrics();
        // densityDpi is the screen's density bucket, for example 480 on a high-density phone;
        // forDensity uses that value to pick the icon variant.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;

        // The flattened menu is iterated without a null check, so authentication must supply a
        // menu here; the dashboard below may be null and is then skipped.
        FluentIterable<Action> menu = authentication.getFlattenedMenu();
        List<String> resources = new ArrayList<String>();
        for (Action item : menu) {
            if (item.getIcon() != null) {
                String resource = item.getIcon().forDensity(density);
                if (resource != null) {
                    resources.add(resource);
                }
            }
        }
        if (authentication.getDashboard() != null) {
            for (DashboardItem item : authentication.getDashboard()) {
                if (item.getIcon() != null) {
                    String resource = item.getIcon().forDensity(density);
                    if (resource != null) {
                        resources.add(resource);
                    }
                }
            }
        }
        // Called even when the list is empty, for example when no item carries an icon.
        resourceManager.load(resources);
    }

    /**
     * Returns null when the action cannot be opened, after showing a toast or alert. It also
     * returns null when the action is handled by posting an event (a plain logout, both Pridatra
     * types) and for any type not listed. Callers must check for null before starting the intent.
     */
    public static Intent buildIntentForAction(Activity activity, Action action, Load load) {
        // Stays null for any type not matched below and for the cases that only post an event, so
        // those paths reach the final return with null.
        Intent intent = null;
        Action.Type type = action.getType();
        switch (type) {
            case HOME:
                intent = new Intent(activity, DashboardActivity.class);
                break;
            case LOAD_LIST:
                intent = new Intent(activity, LoadListActivity.class);
                break;
            case BROWSER:
            case EMBEDDED_BROWSER:
                // Both browser types share this branch; the external-browser property, not the
                // type, chooses between the system browser and the in-app WebActivity. A missing
                // or JSON-null property leaves the flag false, so the in-app view is the default.
                boolean external = false;
                if (action.getProperties() != null && action.getProperties().get("external-browser") != null && !action.getProperties().get("external-browser").isJsonNull()) {
                    external = action.getProperties().get("external-browser").getAsBoolean();
                }

                String url = null;
                // url stays null when the property is absent or JSON null.
                if (action.getProperties() != null && action.getProperties().get("url") != null && !action.getProperties().get("url").isJsonNull()) {
                    url = action.getProperties().get("url").getAsString();
                }

                if (external) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // resolveActivity returns null when no installed app handles a VIEW intent for
                    // this URI; the failure is logged to analytics, the user sees a toast, and
                    // null tells the caller to start nothing.
                    if (intent.resolveActivity(activity.getPackageManager()) == null) {
                        Analytics.logException(new Exception("No web browser installed for action: " + action.getLabel()));
                        Toast.makeText(activity, activity.getString(R.string.error_no_app), Toast.LENGTH_LONG).show();
                        return null;
                    }
                } else {
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra(WebActivity.URL_EXTRA, url);

                    if (action.getProperties() != null && action.getProperties().get("authenticate") != null && !action.getProperties().get("authenticate").isJsonNull() && action.getProperties().get("authenticate").getAsBoolean()) {
                        if (url != null && url.toLowerCase().startsWith("https")) {
                            intent.putExtra(WebActivity.AUTHENTICATE_EXTRA, true);
                        }
                    }

                    // These two extras are added to every in-app browser intent, whether or not
                    // the authenticate extra was set.
                    intent.putExtra(WebActivity.LOAD_TITLE_EXTRA, true);
                    intent.putExtra(WebActivity.METHOD_EXTRA, WebActivity.METHOD_GET);
                }
                break;

            case SETTINGS:
                intent = new Intent(activity, SettingsActivity.class);
                break;
            case LOGOUT:
                Authentication auth = Prefs.getIdentity(activity);
                // When the identity stored in Prefs is present and its logout check returns true,
                // logout goes through HOSActivity. That activity receives the caller's class name,
                // the load id when a load is given, and ARG_LOGOUT. Otherwise a LogoutEvent is
                // posted and intent stays null.
                if (auth != null && auth.shouldLogoutGeotab()) {
                    intent = new Intent(activity, HOSActivity.class);
                    intent.putExtra("ARG_CALLING_ACTIVITY", activity.getClass().getName());

                    if (load != null)
                        intent.putExtra("ARG_LOAD_ID", load.getId());

                    intent.putExtra("ARG_LOGOUT", true);
                } else {
                    EventBus.getDefault().post(new LogoutEvent());
                }
                break;
            case DOCUMENTS_LIST:
                intent = new Intent(activity, DocumentListActivity.class);
                break;
            case SCREEN:
                intent = new Intent(activity, ScreenActivity.class);
                intent.putExtra("ARG_SCREEN_LABEL", action.getLabel());
                intent.putExtra("ARG_SCREEN_CODE", action.getScreenCode());
                // The action data is serialized with Gson only when present, so the screen must
                // cope with a missing ARG_SCREEN_JSON.
                if (action.getData() != null) {
                    intent.putExtra("ARG_SCREEN_JSON", new Gson().toJson(action.getData()));
                }
                break;
            case TRANSACTION_EDITOR:
                // A form code selects the form-based editor; without one, the plain conversation
                // screen is used. In both cases load details are added only when a load is passed,
                // and ARG_WORKFLOW_ACTION is set only for a workflow action that also has a load.
                if (action.getFormCode() != null) {
                    intent = new Intent(activity, NewConversationFormActivity.class);
                    intent.putExtra("ARG_FORM_CODE", action.getFormCode());
                    if (action.getData() != null) {
                        intent.putExtra("ARG_FIELD_JSON", new Gson().toJson(action.getData()));
                    }

                    if (load != null) {
                        intent.putExtra("ARG_LOAD_ORDER_NUMBER", load.getOrderNumber());
                        intent.putExtra("ARG_LOAD_DISPLAY_ID", load.getDisplayIdentifier());
                    }

                    if (action.isWorkflowAction() && load != null) {
                        intent.putExtra("ARG_WORKFLOW_ACTION", true);
                    }
                } else {
                    intent = new Intent(activity, NewConversationActivity.class);
                    if (load != null) {
                        intent.putExtra("ARG_LOAD_ORDER_NUMBER", load.getOrderNumber());
                        intent.putExtra("ARG_LOAD_DISPLAY_ID", load.getDisplayIdentifier());
                        // On this path the action data and the load's form codes travel only
                        // together with a load; the form codes are skipped when the array is null
                        // or empty.
                        if (action.getData() != null)
                            intent.putExtra("ARG_FIELD_JSON", new Gson().toJson(action.getData()));
                        if (load.getFormCodes() != null && load.getFormCodes().length > 0)
                            intent.putExtra("ARG_FORM_CODES", load.getFormCodes());
                    }

                    if (action.isWorkflowAction() && load != null) {
                        intent.putExtra("ARG_WORKFLOW_ACTION", true);
                    }
                }
                break;
            case SEND_TRANSACTION:
                // Without a form code nothing is built, and null is returned with no message. With
                // one, the same form screen as the editor is used with ARG_AUTO_SUBMIT set, but
                // without the workflow flag.
                if (action.getFormCode() != null) {
                    intent = new Intent(activity, NewConversationFormActivity.class);
                    intent.putExtra("ARG_FORM_CODE", action.getFormCode());
                    if (action.getData() != null) {
                        intent.putExtra("ARG_FIELD_JSON", new Gson().toJson(action.getData()));
                    }

                    if (load != null) {
                        intent.putExtra("ARG_LOAD_ORDER_NUMBER", load.getOrderNumber());
                        intent.putExtra("ARG_LOAD_DISPLAY_ID", load.getDisplayIdentifier());
                    }
                    intent.putExtra("ARG_AUTO_SUBMIT", true);
                }
                break;
            case MESSAGES:
                intent = new Intent(activity, ConversationListActivity.class);
                break;
            case NEWS:
                intent = new Intent(activity, NewsListActivity.class);
                intent.putExtra("ARG_NEWS_TITLE", action.getLabel());
                if (action.getNewsFeed() != null) {
                    intent.putExtra("ARG_NEWS_FEED_SLUG", action.getNewsFeed());
                }
                break;
            case TELEPHONE:
                // With no telephone-number property the result is null and no message is shown. A
                // number such as 5551234 becomes tel:5551234 for ACTION_DIAL; on a device with no
                // dialer the user gets a toast and the result is null.
                if (action.getProperties() != null && action.getProperties().get("telephone-number") != null) {
                    String telephoneNumber = action.getProperties().get("telephone-number").getAsString();

                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephoneNumber));
                    if (intent.resolveActivity(activity.getPackageManager()) == null) {
                        Toast.makeText(activity, activity.getString(R.string.error_no_telephony), Toast.LENGTH_LONG).show();
                        return null;
                    }
                } else {
                    return null;
                }
                break;
            case LAUNCH_URL:
                // With no app-url property, intent stays null and null is returned silently. When
                // the app-url object has no android entry, appUrl is null, nothing is launched and
                // the fallback handling below runs.
                if (action.getProperties() != null && action.getProperties().get("app-url") != null) {
                    JsonObject appUrlJSON = action.getProperties().get("app-url").getAsJsonObject();
                    String appUrl = appUrlJSON.get("android") != null ? appUrlJSON.get("android").getAsString() : null;
                    boolean success = false;

                    PackageManager packageManager = activity.getPackageManager();
                    Uri uri = appUrl != null ? Uri.parse(appUrl) : null;
                    if (uri != null) {
                        // An intent: URI with a fragment takes its target package from that
                        // fragment. A value with no scheme is treated as a package name, and any
                        // other URI, including an intent: URI without a fragment, is opened with
                        // ACTION_VIEW.
                        if ("intent".equals(uri.getScheme()) && uri.getFragment() != null) {
                            Log.d(LOG_TAG, "Fragment: " + uri.getFragment());

                            // The fragment holds ";"-separated key=value pairs; the last "package" entry decides
                            String[] pieces = uri.getFragment().split(";");
                            // For example, the fragment Intent;package=com.example.app;end splits
                            // into three pieces, and only package=com.example.app has an = with
                            // the key package, so that app's launch intent is looked up. Pieces
                            // without = are ignored; with no package entry, intent stays null and
                            // success stays false.
                            for (String piece : pieces) {
                                Log.d(LOG_TAG, "Piece: " + piece);
                                if (piece.contains("=")) {
                                    String[] keyValue = piece.split("=");
                                    if ("package".equals(keyValue[0])) {
                                        intent = packageManager.getLaunchIntentForPackage(keyValue[1]);
                                        success = (intent != null);
                                    }
                                }
                            }
                        } else if (uri.getScheme() == null) {
                            // A scheme-less value such as com.example.app is used as a package
                            // name; getLaunchIntentForPackage returns null when that app is not
                            // installed or has no launcher entry.
                            intent = packageManager.getLaunchIntentForPackage(appUrl);
                            success = (intent != null);
                        } else {
                            // Success here means at least one activity can handle the VIEW intent.
                            // The intent is kept even when none can, and is then replaced or
                            // dropped below.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                            success = list.size() > 0;
                        }
                    } else if (appUrl != null) {
                        intent = packageManager.getLaunchIntentForPackage(appUrl);
                        success = (intent != null);
                    }

                    // On failure, a fallback-url object with a non-blank android entry becomes a
                    // VIEW intent, returned without a resolve check. A missing object, a missing
                    // android entry or a blank string such as three spaces instead shows an alert
                    // naming the action and returns null.
                    if (!success) {
                        if (action.getProperties().get("fallback-url") != null) {
                            JsonObject fallbackURLJSON = action.getProperties().get("fallback-url").getAsJsonObject();

                            String fallbackURL = null;
                            if (fallbackURLJSON.get("android") != null) {
                                fallbackURL = fallbackURLJSON.get("android").getAsString();
                            }

                            intent = new Intent(Intent.ACTION_VIEW);
                            if (fallbackURL == null || fallbackURL.trim().length() == 0) {
                                SimpleAlert.showAlert(activity, activity.getString(R.string.error_app_launch_title),
                                        activity.getString(R.string.error_app_launch, action.getLabel()));
                                return null;
                            } else {
                                intent.setData(Uri.parse(fallbackURL));
                            }
                        } else {
                            SimpleAlert.showAlert(activity, activity.getString(R.string.error_app_launch_title),
                                    activity.getString(R.string.error_app_launch, action.getLabel()));
                            return null;
                        }
                    }
                }
                break;
            case SCAN_FLOW:
                // A metadata form code sends the scan flow to the document properties screen
                // first; otherwise it opens directly on the page list with ARG_PASSTHRU set. Each
                // path gets a new empty HashMap and batch-scan settings derived from the action's
                // properties.
                if (action.getMetadataFormCode() != null) {
                    intent = new Intent(activity, DocumentPropertiesActivity.class);
                    ScanFlowHelper.fillDocPropsIntent(intent, load, new HashMap<>(), action.getData(), action.getScanType(), action.getMetadataFormCode(), BatchScanControl.fromActionProperties(action.getProperties()), action.getAddPageUsesDocumentType());
                } else {
                    intent = new Intent(activity, PageListActivity.class);
                    ScanFlowHelper.fillPageListIntent(intent, load, new HashMap<>(), action.getData(), action.getScanType(), BatchScanControl.fromActionProperties(action.getProperties()), action.getAddPageUsesDocumentType());
                    intent.putExtra("ARG_PASSTHRU", true);
                }
                break;
            case TODO:
                intent = new Intent(activity, TodoListActivity.class);
                break;
            case PAYROLL:
                intent = new Intent(activity, PaycheckListActivity.class);
                intent.putExtra("ARG_PAYROLL_TITLE", action.getLabel());
                break;
            case MEDIA_LIBRARY:
            // Both library types open the same screen; the label and slug are sent only when the
            // action names a library.
            case VIDEO_LIBRARY:
                intent = new Intent(activity, VideoLibraryActivity.class);
                if (action.getLibrary() != null) {
                    intent.putExtra("ARG_VIDEO_LIBRARY_LABEL", action.getLabel());
                    intent.putExtra("ARG_VIDEO_LIBRARY_SLUG", action.getLibrary());
                }
                break;
            case NAVIGATION:
                intent = new Intent(activity, NavigationActivity.class);
                break;
            case HOS:
                intent = new Intent(activity, HOSActivity.class);
                // The caller's class name is passed just as in the logout case above.
                intent.putExtra("ARG_CALLING_ACTIVITY", activity.getClass().getName());
                break;
            case PRIDATRA_DASHBOARD:
                // The Pridatra actions never return an intent. They post an event when the drive
                // service is running and show a toast when it is not.
                if (((Application) activity.getApplicationContext()).isDriveServiceRunning()) {
                    EventBus.getDefault().post(new PridatraDashboardEvent());
                } else {
                    Toast.makeText(activity, activity.getString(R.string.pridatra_not_running), Toast.LENGTH_LONG).show();
                }
                break;
            case PRIDATRA_RECALL:
                if (((Application) activity.getApplicationContext()).isDriveServiceRunning()) {
                    EventBus.getDefault().post(new RecallPridatraEvent());
                } else {
                    Toast.makeText(activity, activity.getString(R.string.pridatra_not_running), Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Besides the null cases named above the method, this also returns null, with no message,
        // for SEND_TRANSACTION without a form code and LAUNCH_URL without an app-url property.
        return intent;
    }
}
