/*
 * Web screen for the hours-of-service page. Before the base WebDetailActivity reads its intent,
 * onCreate writes the URL and title into the intent. While resumed, it reports to the Application
 * that it is running, and it posts LogoutEvent only when it finishes after being opened with
 * ARG_LOGOUT.
 */
package com.tordevio.app.geotab;

import android.os.Bundle;

import com.tordevio.app.Application;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.web.WebDetailActivity;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.event.LogoutEvent;

import de.greenrobot.event.EventBus;

/**
 * The hours-of-service page: the team's URL (ARG_TEAM_URL) or the identity's. Opened with
 * ARG_LOGOUT, leaving it signs out.
 */
public class HOSActivity extends WebDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("ARG_TEAM_URL");
        Authentication auth = Prefs.getIdentity(this);
        if (url == null && auth != null && auth.getTelematics() != null) {
            // The team URL wins; otherwise the identity's telematics URL is used. When neither
            // exists, a null URL is put into the intent.
            url = auth.getTelematics().hoursOfServiceUrl;
        }
        // Written into the intent before super.onCreate, so the base class finds it when it reads
        // its extras.
        getIntent().putExtra(URL_EXTRA, url);
        // A title given by the caller is kept; only a missing one is replaced with the default HOS
        // title.
        if (!getIntent().hasExtra(PAGE_TITLE_EXTRA)) {
            getIntent().putExtra(PAGE_TITLE_EXTRA, getString(R.string.title_hos));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Application) getApplicationContext()).setHOSActivityRunning(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((Application) getApplicationContext()).setHOSActivityRunning(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed for a configuration change such as
        // rotation, so that does not sign out.
        if (isFinishing() && getIntent().getBooleanExtra("ARG_LOGOUT", false)) {
            EventBus.getDefault().post(new LogoutEvent());
        }
    }
}
