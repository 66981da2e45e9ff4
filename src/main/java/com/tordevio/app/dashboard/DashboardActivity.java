/*
 * Home screen that stacks text cards and current-stop rows in a vertical LinearLayout inside a
 * ScrollView. onCreate injects the activity, builds the workflow result handler and starts a load
 * sync. showItems then rebuilds every card from Prefs and the load manager: on each resume, and on
 * each bus event that changes alerts, loads or a workflow. When a stop row starts a workflow
 * action, the handler is pointed at that stop's load, so the result returned to this screen is
 * applied to it.
 */
package com.tordevio.app.dashboard;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordevio.app.AppComponent;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.loads.StopView;
import com.tordevio.app.loads.WorkflowResultHandler;
import com.tordevio.app.loads.event.WorkflowActionFinishedEvent;
import com.tordevio.app.loads.event.WorkflowActionStartedEvent;
import com.tordevio.app.pridatra.event.RefreshDashboardEvent;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen after sign-in: the saved alert cards, the identity's dashboard cards (header and
 * text), then the current stop of each load (synced when the screen opens) as a stop row, whose
 * workflow actions return here; the side menu holds the identity's actions.
 */
public class DashboardActivity extends InjectingActionBarDrawerActivity {

    private static final String LOG_TAG = DashboardActivity.class.getName();

    protected LinearLayout mCards;
    private AppComponent mAppComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppComponent = ((InjectingApplication) getApplicationContext()).getAppComponent();
        // Injection runs before the handler is built and before the sync starts, so the injected
        // fields are set before anything can use them.
        mAppComponent.inject(this);
        // mWorkflowResultHandler is declared in the base activity; it is replaced here on every
        // creation.
        mWorkflowResultHandler = new WorkflowResultHandler(this, mAppComponent.loadManager(),
                mAppComponent.workflowManager());
        ScrollView scroll = new ScrollView(this);
        mCards = new LinearLayout(this);
        mCards.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mCards);
        setContentView(scroll);
        // Only starts the sync; the screen is built by onResume and redrawn when the sync-ended
        // event arrives.
        mAppComponent.loadManager().synchronize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showItems();
    }

    /**
     * The alert cards changed (the drive service's exceptions).
     */
    public void onEventMainThread(RefreshDashboardEvent event) {
        showItems();
    }

    /** The loads were synced (after a workflow action, too). */
    public void onEventMainThread(SynchronizeEndedEvent event) {
        showItems();
    }

    /** A workflow action ended without a sync (applied offline, or failed). */
    public void onEventMainThread(WorkflowActionFinishedEvent event) {
        showItems();
    }

    /** A stop row's workflow action started: its result comes back for that stop's load. */
    public void onEvent(WorkflowActionStartedEvent event) {
        // With greenrobot, onEvent runs on the posting thread, inside ActionUtil.startAction
        // before the workflow screen starts. This sets the load before any result can return.
        mWorkflowResultHandler.setLoad(mAppComponent.loadManager().getLoad(event.getLoadReference()));
    }

    protected void showItems() {
        List<DashboardItem> items = new ArrayList<>();
        if (Prefs.hasDashboardAlerts(this)) {
            items.addAll(Prefs.getDashboardAlerts(this));
        }
        Authentication auth = Prefs.getIdentity(this);
        if (auth != null && auth.getDashboard() != null) {
            items.addAll(auth.getDashboard());
        }
        // Clears everything first, so calling this again does not duplicate cards.
        mCards.removeAllViews();
        // Converts 12 dp to pixels and drops the fraction; for example, a density of 1.5 gives 18
        // px and 2.0 gives 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (DashboardItem item : items) {
            TextView header = new TextView(this);
            header.setText(item.getHeader());
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setPadding(padding, padding, padding, 0);
            mCards.addView(header);
            TextView text = new TextView(this);
            // A card with no properties, or no "text" property, shows only its header with an
            // empty text line below.
            if (item.getProperties() != null && item.getProperties().has("text")) {
                text.setText(item.getProperties().get("text").getAsString());
            }
            text.setPadding(padding, 0, padding, padding);
            mCards.addView(text);
        }
        for (Load load : mAppComponent.loadManager().getLoads()) {
            for (Stop stop : load.getSortedStopList()) {
                // getCurrent is a Boolean that may be null, so it is checked before unboxing. Only
                // stops marked current get a row; a load may therefore give several rows, or none.
                if (stop.getCurrent() != null && stop.getCurrent()) {
                    StopView row = new StopView(this);
                    row.setStop(this, load, stop);
                    mCards.addView(row);
                }
            }
        }
    }
}
