/*
 * Drives the navigation screen from a load's stop row through routing, the legal agreement,
 * traffic polls, route options, the arrival result, its timer thread, and the lock shown while a
 * driver is driving. Most tests go through openRouteToTheDelivery, which grants the engine
 * licence, removes trip planning from JDOE's first load, places the GPS at the pickup and confirms
 * the route options, and startGuidance then accepts the agreement. GPS fixes come from moveTo
 * through the LocationManager shadow, and route polls reach the mPolls list through the event bus
 * once a test registers this instance. The licence flag is reset and the bus registration dropped
 * after every test.
 */
package com.tordevio.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.here.android.mpa.common.MapEngine;
import com.tordevio.app.Application;
import com.tordevio.app.OtherAppProvider;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.loads.LoadListActivityTest;
import com.tordevio.app.loads.StopView;
import com.tordevio.app.loads.TripPlannerActivity;
import com.tordevio.app.login.LoginActivity;
import com.tordevio.app.routing.event.NavigationRouteApiResultEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencabstandard.provider.HOSContract;
import org.opencabstandard.provider.IdentityContract;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;


/**
 * The navigation screen routes to a load's stop behind a via, stores the agreement, offers a
 * faster route, reports the arrival, and locks while the driver drives.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    /**
     * Filled only while this instance is registered on the event bus, which only the traffic test
     * does.
     */
    private final List<NavigationRouteApiResultEvent> mPolls = new ArrayList<>();
    private Application mApp;

    @Before
    public void grantLocation() {
        mApp = (Application) RuntimeEnvironment.getApplication();
        // Navigation reads GPS fixes, so fine location is granted before any screen is opened.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void revokeLicence() {
        MapEngine.setLicenseGrantedForTest(false);
        // Drops the registration made by the traffic test so a later test's polls are not
        // collected into an old instance.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event bus finds this by its onEvent name and its parameter type; each route poll result
     * is appended in arrival order.
     */
    public void onEvent(NavigationRouteApiResultEvent event) {
        mPolls.add(event);
    }

    /** Plays the device's GPS: a fix at this place. */
    public static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Running the main looper's queued work lets location listeners handle the fix before
        // moveTo returns, so callers can check the screen right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The navigate button of the screen's stop row that shows this name. */
    private static View navigateButton(View view, String stopName) {
        if (view instanceof StopView && Screens.texts(view).contains(stopName)) {
            return view.findViewById(R.id.button_navigation);
        }
        // The loop condition checks for a ViewGroup on every pass, so a plain view ends the search
        // at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View button = navigateButton(((ViewGroup) view).getChildAt(i), stopName);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /**
     * At the pickup, JDOE opens Load 1001 (dispatched without trip planning) and navigates from
     * the delivery's stop row: the route past the via, up to its start.
     */
    private NavigationActivity openRouteToTheDelivery() throws Exception {
        // Granted before the load opens so the map engine can start when the navigation screen
        // comes up.
        MapEngine.setLicenseGrantedForTest(true);
        // Removes the flag from the first load in JDOE's server data, which is the case the
        // navigate button appears for.
        mServer.server.data.getAsJsonObject("loads").getAsJsonObject("by_user").getAsJsonArray("JDOE").get(0)
                .getAsJsonObject().remove("trip_planner_enabled");
        // The fix is in place before the load opens, so the route starts from the pickup's
        // coordinates.
        moveTo(37.9577, -121.2681);
        TripPlannerActivity load = LoadListActivityTest.openLoad("JDOE", "truck123", 0);
        navigateButton(load.getWindow().getDecorView(), "Bay Foods DC").performClick();
        NavigationActivity activity = (NavigationActivity) Screens.next(load);

        // The stop's router asks for the route options first; the route follows them.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
        // The route is computed only after the options dialog is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.done_button).performClick();
        TextView distance = activity.findViewById(R.id.route_summary_dist);
        // Both the summary distance and an enabled start button are required, since the distance
        // can show before the route is ready to start.
        ServerRule.await(() -> distance.getText().length() > 0 && activity.findViewById(R.id.startNavigation).isEnabled());
        return activity;
    }

    private static void startGuidance(NavigationActivity activity) throws InterruptedException {
        activity.findViewById(R.id.startNavigation).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Guidance has started only when the application reports that it is navigating.
        ServerRule.await(((Application) activity.getApplication())::isNavigating);
    }

    @Test
    public void aStopRowNavigatesButWithoutTheLicenceTheScreenShowsTheEnginesRefusal() throws Exception {
        // JDOE's map credentials show the navigate button on the rows of a load without trip
        // planning; they are placeholders, and the engine's licence check refuses them.
        TripPlannerActivity load = LoadListActivityTest.openLoad("JDOE", "truck123", 1);
        // Load index 1 keeps its trip planning setting, unlike the loads prepared by
        // openRouteToTheDelivery.
        View navigate = navigateButton(load.getWindow().getDecorView(), "Denver Steel");
        assertEquals(View.VISIBLE, navigate.getVisibility());
        navigate.performClick();
        Screens.next(load);
        // The engine refusal appears as a dialog on the next screen, so the test waits for any
        // dialog before checking its text.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Unable to start maps due to the following error: INVALID_CREDENTIALS"));
    }

    @Test
    public void routesPastTheViaToTheStopStoresTheAgreementAndReportsTheArrival() throws Exception {
        NavigationActivity activity = openRouteToTheDelivery();

        // One route from the pickup through the via to the delivery.
        assertEquals("64 mi", ((TextView) activity.findViewById(R.id.route_summary_dist)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.end_text)).getText().toString().contains("Bay Foods"));

        // The first start asks for the legal agreement; agreeing stores it at the server.
        startGuidance(activity);
        // The agreement is written to the server asynchronously, so the test waits for the array
        // to exist before reading its first entry.
        ServerRule.await(() -> mServer.server.data.getAsJsonObject("messaging").getAsJsonObject("users")
                .getAsJsonObject("JDOE").has("navigation_agreements"));
        JsonObject agreement = mServer.server.data.getAsJsonObject("messaging").getAsJsonObject("users")
                .getAsJsonObject("JDOE").getAsJsonArray("navigation_agreements").get(0).getAsJsonObject();
        assertEquals("navigation", agreement.get("agreement_type").getAsString());
        // The stored terms must equal the exact legal text string the app shows.
        assertEquals(activity.getString(R.string.legal_text), agreement.get("terms_text").getAsString());

        // Passing the via goes on, showing the miles and minutes left; reaching the stop ends
        // guidance with it as the result.
        moveTo(37.7397, -121.4252);
        assertFalse(activity.isFinishing());
        assertTrue(((TextView) activity.findViewById(R.id.miles_navigation)).getText().toString().endsWith(" mi"));
        assertTrue(((TextView) activity.findViewById(R.id.minutes_navigation)).getText().toString().endsWith(" min"));
        moveTo(37.7955, -122.2797);
        ServerRule.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The delivery sits at index 2 of the load's stops, and its stop number 3 comes back in
        // the result, with 0 as the default if the extra were missing.
        assertEquals(3L, shadowOf(activity).getResultIntent().getLongExtra(NavigationActivity.STOP_NUMBER_ARRIVED, 0));
    }

    @Test
    public void trafficPollOffersOnlyAFasterRoute() throws Exception {
        // The server's delivery stop asks for a traffic check every second.
        mServer.server.data.getAsJsonObject("loads").getAsJsonObject("by_user").getAsJsonArray("JDOE").get(0)
                .getAsJsonObject().getAsJsonArray("stops").get(2).getAsJsonObject()
                .addProperty("alternate_route_polling_seconds", 1);
        // The polling interval is set in the server data before the screen loads the load, so the
        // route picks it up.
        NavigationActivity activity = openRouteToTheDelivery();
        startGuidance(activity);
        // Registered only after guidance starts, so mPolls holds just the polls made during
        // guidance.
        EventBus.getDefault().register(this);
        String offer = activity.getString(R.string.traffic_reroute_message);

        // Traffic as planned: the poll's answer has no route and nothing is offered.
        ServerRule.await(() -> mPolls.size() > 1);
        // With traffic as planned, the answer's stop at index 1 has no geometry, which is the
        // no-faster-route case.
        assertNull(mPolls.get(0).getResponse().getStops().get(1).getGeometry());
        assertFalse(Screens.texts(activity.getWindow().getDecorView()).contains(offer));

        // Traffic flows faster now: the next poll's route is offered.
        mServer.server.data.getAsJsonObject("routing").addProperty("traffic_speed_mps", 30);
        ServerRule.await(() -> Screens.texts(activity.getWindow().getDecorView()).contains(offer));

        // Arriving ends guidance and its polls.
        moveTo(37.7955, -122.2797);
        ServerRule.await(activity::isFinishing);
    }

    private static Dialog openRouteOptions(NavigationActivity activity) {
        // Tapping the options row opens the dialog; the main looper is run so it is shown before
        // ShadowDialog is read.
        activity.findViewById(R.id.options_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void routeOptionsSaveTheTrailerCountAsShown() throws Exception {
        NavigationActivity activity = openRouteToTheDelivery();

        // The stop's tractor truck: "Not set" keeps it and lists the plain trailer counts.
        Dialog options = openRouteOptions(activity);
        ((Spinner) options.findViewById(R.id.truckType)).setSelection(0);
        // Running the looper lets the trailer count spinner refill for the truck type before the
        // selection below.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) options.findViewById(R.id.trailer_count)).setSelection(4);
        options.findViewById(R.id.done_button).performClick();

        // Shown again with the tractor truck's counts, the options hold the four trailers picked.
        Dialog again = openRouteOptions(activity);
        // A new dialog instance shows the choice was saved and reloaded, not just left on the old
        // dialog.
        assertTrue(again != options);
        // The selection at index 4 reads back as "4 trailers".
        assertEquals("4 trailers", ((Spinner) again.findViewById(R.id.trailer_count)).getSelectedItem().toString());
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        // java.util.Timer names its default threads "Timer-" with a number, so this keeps only
        // those threads.
        timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        return timers;
    }

    @Test
    public void leavingTheScreenEndsItsTimerThread() throws Exception {
        Set<Thread> earlier = timerThreads();
        NavigationActivity activity = openRouteToTheDelivery();
        Set<Thread> timers = timerThreads();
        // Removing the threads alive before opening leaves the timer threads the screen started.
        timers.removeAll(earlier);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy are called in lifecycle order, as the system would when leaving
        // the screen.
        host.callActivityOnPause(activity);
        host.callActivityOnStop(activity);
        host.callActivityOnDestroy(activity);
        // One dead new timer thread is enough; if opening started no new timer thread, the
        // condition can never hold.
        ServerRule.await(() -> timers.stream().anyMatch(thread -> !thread.isAlive()));
    }

    /** Plays the OpenCab app: its identity provider knows OCDRIVER, its HOS provider the clocks. */
    public static class OpenCabApp extends OtherAppProvider {
        /**
         * Static because both authorities are set up as separate instances of this class, and both
         * must see the same driving flag.
         */
        static boolean sDriving;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // An unknown method gets back an empty bundle, not null.
            Bundle answer = new Bundle();
            if ("getLoginCredentials".equals(method)) {
                IdentityContract.LoginCredentials credentials = new IdentityContract.LoginCredentials();
                credentials.token = "oc-token-1";
                answer.putParcelable("login_credentials", credentials);
            } else if ("getActiveDrivers".equals(method)) {
                ArrayList<IdentityContract.Driver> drivers = new ArrayList<>();
                // The driving flag is read on every call, so flipping it changes the next answer.
                drivers.add(new IdentityContract.Driver("OCDRIVER", sDriving));
                answer.putParcelableArrayList("activeDrivers", drivers);
            } else if ("getHOS".equals(method)) {
                HOSContract.Clock clock = new HOSContract.Clock();
                clock.label = "Drive";
                clock.value = "8:30";
                clock.valueType = HOSContract.Clock.ValueType.STRING;
                // A status with one "Drive" clock whose value is the string "8:30", the text the
                // lock test looks for.
                HOSContract.HOSStatus status = new HOSContract.HOSStatus();
                status.clocks = new ArrayList<>();
                status.clocks.add(clock);
                answer.putParcelable("hos", status);
            }
            return answer;
        }
    }

    private static boolean lockShown() {
        // getShownDialogs keeps every dialog ever shown, so isShowing filters out those already
        // dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Screens.texts(dialog.getWindow().getDecorView())
                    .contains(RuntimeEnvironment.getApplication().getString(R.string.app_locked_message))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void openCabDriverAtTheWheelLocksTheScreen() throws Exception {
        // The OpenCab app is installed with its identity and HOS providers; its driver drives.
        PackageInfo openCab = new PackageInfo();
        openCab.packageName = "opencab.test";
        openCab.providers = new ProviderInfo[]{new ProviderInfo(), new ProviderInfo()};
        // An authority entry can list several authorities separated by semicolons; each provider
        // gives its package's own and the OpenCab standard one.
        openCab.providers[0].authority = "opencab.test.identity;org.opencabstandard.identity";
        openCab.providers[1].authority = "opencab.test.hos;org.opencabstandard.hos";
        shadowOf(mApp.getPackageManager()).installPackage(openCab);
        // Both package authorities are served by this class, the identity methods and the HOS
        // method each picked out by name in call.
        Robolectric.setupContentProvider(OpenCabApp.class, "opencab.test.identity");
        Robolectric.setupContentProvider(OpenCabApp.class, "opencab.test.hos");
        OpenCabApp.sDriving = true;

        // The app signs in with the OpenCab identity; its navigation screen shows the clocks.
        DashboardActivity dashboard = (DashboardActivity) Screens.next(Robolectric.buildActivity(LoginActivity.class).setup().get());
        NavigationActivity activity = (NavigationActivity) Screens.openMenu(dashboard, "Navigation");
        // The lock can appear only after the clocks have been fetched, so the test waits for it
        // instead of checking once.
        ServerRule.await(NavigationActivityTest::lockShown);
        assertTrue(Screens.texts(activity.findViewById(R.id.hos_container)).contains("8:30"));

        // The driver stops: the next clocks unlock the screen.
        OpenCabApp.sDriving = false;
        // Ten seconds of main-looper time let delayed work run that reads the providers again, now
        // answering that the driver is not driving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ServerRule.await(() -> !lockShown());
    }
}
