package com.tordevio.app.dashboard;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.pridatra.event.RefreshDashboardEvent;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen after sign-in: the saved alert cards, then the identity's dashboard cards
 * (header and text); the side menu holds the identity's actions.
 */
public class DashboardActivity extends InjectingActionBarDrawerActivity {

    private static final String LOG_TAG = DashboardActivity.class.getName();

    protected LinearLayout mCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplicationContext()).getAppComponent().inject(this);
        ScrollView scroll = new ScrollView(this);
        mCards = new LinearLayout(this);
        mCards.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mCards);
        setContentView(scroll);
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

    protected void showItems() {
        List<DashboardItem> items = new ArrayList<>();
        if (Prefs.hasDashboardAlerts(this)) {
            items.addAll(Prefs.getDashboardAlerts(this));
        }
        Authentication auth = Prefs.getIdentity(this);
        if (auth != null && auth.getDashboard() != null) {
            items.addAll(auth.getDashboard());
        }
        mCards.removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (DashboardItem item : items) {
            TextView header = new TextView(this);
            header.setText(item.getHeader());
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setPadding(padding, padding, padding, 0);
            mCards.addView(header);
            TextView text = new TextView(this);
            if (item.getProperties() != null && item.getProperties().has("text")) {
                text.setText(item.getProperties().get("text").getAsString());
            }
            text.setPadding(padding, 0, padding, padding);
            mCards.addView(text);
        }
    }
}
