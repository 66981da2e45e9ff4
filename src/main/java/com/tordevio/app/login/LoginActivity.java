/*
 * Routes the user at launch to one of four paths: sign-in with a login ticket, team login,
 * resuming a cached identity, or loading the app config so a login form can be shown. The activity
 * talks to the config and auth managers only through the default EventBus: it registers in
 * onCreate before starting any request, unregisters in onDestroy, and reacts to config loaded or
 * failed and login succeeded, team succeeded or failed events. A successful login clears web
 * storage and starts the dashboard for a result, and a canceled result finishes this activity too.
 * mAppConfig, set once config loads, drives the login form, the help link and the reset-password
 * choice in failure alerts.
 */
package com.tordevio.app.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebStorage;

import androidx.fragment.app.FragmentActivity;

import com.tordevio.app.Application;
import com.tordevio.app.LoginTicketHandler;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.SessionEventListener;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.push.MessageSubscriptionManager;
import com.tordevio.app.web.WebDetailActivity;
import com.tordevio.sdk.auth.AppConfig;
import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.event.AppConfigFailedEvent;
import com.tordevio.sdk.auth.event.AppConfigLoadedEvent;
import com.tordevio.sdk.auth.event.LoginFailedEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.auth.event.TeamLoginSucceededEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import javax.inject.Inject;

public class LoginActivity extends FragmentActivity {

    /**
     * String extra shown once as an alert, only on the login-form path and only on first creation.
     */
    public static final String ARG_MESSAGE = "ARG_MESSAGE";
    /**
     * Only the presence of this extra is checked; its value is never read.
     */
    public static final String ARG_TEAM_LOGIN = "ARG_TEAM_LOGIN";
    /**
     * When true, startNextActivity finishes this activity right after launching the dashboard, so
     * it is not left behind it.
     */
    public static final String ARG_FINISH = "finish";

    @Inject
    protected AppConfigManager mAppConfigManager;

    @Inject
    protected AuthManager mAuth;

    @Inject
    protected IConfig mConfig;

    protected View mSpinner;
    protected View mFirstLogo;
    /**
     * Stays null until AppConfigLoadedEvent arrives; the login-failure handler uses null to mean
     * no form exists yet and reloads config instead of alerting.
     */
    protected AppConfig mAppConfig;
    /**
     * Passed to the login fragment, and makes back press return to the previous screen instead of
     * jumping to the home screen.
     */
    protected boolean mTeamLogin;

    /**
     * Request code checked in onActivityResult to recognise the dashboard's result.
     */
    protected static final int START_DASHBOARD = 10;
    protected static final String TAG_LOGIN_FRAGMENT = "TAG_LOGIN_FRAGMENT";
    private static final String LOG_TAG = LoginActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate(): " + (getFragment() == null));
        ((InjectingApplication) getApplicationContext()).getAppComponent().inject(this);
        setContentView(R.layout.activity_login);

        mSpinner = findViewById(R.id.config_spinner);
        mFirstLogo = findViewById(R.id.first_logo);

        // Registration precedes every execute or login call below so their result events cannot be
        // missed; the check avoids registering the same instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            Log.d(LOG_TAG, "Registered...");
            EventBus.getDefault().register(this);
        }

        // The ticket is checked first, so a valid ticket wins over the team-login extra and over a
        // cached identity.
        String loginTicket = LoginTicketHandler.handleTicket(this, getIntent());
        if (Strings.isValid(loginTicket)) {
            loginWithTicket(loginTicket);
        } else if (getIntent().hasExtra(ARG_TEAM_LOGIN)) {
            Log.d(LOG_TAG, "Is team login");
            mTeamLogin = true;
            mAppConfigManager.execute();
        } else if (Prefs.hasIdentity(this)) {
            if (Prefs.getIdentity(this).getMenu() == null) {
                // logout if a cached identity exists, but has no menu
                EventBus.getDefault().post(new LogoutEvent());
            } else {
                // enable FCM
                SessionEventListener.enableFCM();
                startNextActivity();
            }
        } else {
            // A fragment found here was restored with the activity, so config is not fetched again
            // and the loading views are simply hidden.
            if (getFragment() == null) {
                mAppConfigManager.execute();
            } else {
                mSpinner.setVisibility(View.GONE);
                mFirstLogo.setVisibility(View.GONE);
            }

            // A null savedInstanceState means first creation, so the message is not shown again
            // after a configuration change.
            if (savedInstanceState == null && getIntent().hasExtra(ARG_MESSAGE)) {
                SimpleAlert.showAlert(this, getIntent().getStringExtra(ARG_MESSAGE));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Resets the config manager's retry count when the activity goes away.
        mAppConfigManager.clearRetryCount();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.d(LOG_TAG, "onBackPressed Called: " + mTeamLogin);
        if (mTeamLogin) {
            super.onBackPressed();
        } else {
            // Send the user to the home screen
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Sends the ticket plus an optional push token to the auth manager; the outcome comes back
     * through the event handlers below.
     */
    private void loginWithTicket(String ticket) {
        HashMap<String, String> extras = new HashMap<>();

        // If no token is available, the key is left out of the extras rather than sent as null.
        String gcm = MessageSubscriptionManager.Companion.getToken(this);
        if (gcm != null) {
            extras.put("gcm_registration_id", gcm);
        }
        extras.put("ticket", ticket);

        mAuth.loginDriveAxle(ticket, extras);
    }

    /**
     * Hides the loading views, applies the theme tint when one is given, and swaps in a login
     * fragment under the tag getFragment looks up; commitAllowingStateLoss lets this commit even
     * if the event arrives after state was saved.
     */
    public void onEvent(AppConfigLoadedEvent event) {
        Log.d(LOG_TAG, "AppConfigLoadedEvent");
        mSpinner.setVisibility(View.GONE);
        mAppConfig = event.getAppConfig();
        mFirstLogo.setVisibility(View.GONE);
        Application app = (Application) getApplicationContext();

        if (mAppConfig.theme != null) {
            app.setTintColor(mAppConfig.theme.getPrimaryColorHex());
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_container,
                        LoginFragment.newInstance(mAppConfig, mTeamLogin),
                        TAG_LOGIN_FRAGMENT)
                .commitAllowingStateLoss();
    }

    public void onEvent(AppConfigFailedEvent event) {
        mSpinner.setVisibility(View.GONE);
        // The only button dismisses the dialog and calls finishAffinity, closing this activity and
        // those below it in the task.
        SimpleAlert.showAlert(this,
                getString(R.string.title_app_config_error),
                getString(R.string.label_app_config_error),
                false,
                (dialog, which) -> {
                    dialog.dismiss();
                    finishAffinity();
                });
    }

    /**
     * Web storage is cleared on a background thread; the dashboard starts without waiting for it
     * to finish.
     */
    public void onEvent(LoginSucceededEvent event) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                WebStorage.getInstance().deleteAllData();
                return null;
            }
        };
        task.execute();
        LoginTicketHandler.clearOldDriveAxleAuth(this);
        startNextActivity();
    }

    public void onEvent(TeamLoginSucceededEvent event) {
        Log.d(LOG_TAG, "TeamLoginSucceededEvent");
        Intent intent = new Intent(this, HOSActivity.class);
        intent.putExtra("ARG_CALLING_ACTIVITY", DashboardActivity.class.getName());

        Authentication auth = event.getAuthentication();
        // HOSActivity is opened only when the authentication carries an hours-of-service URL;
        // otherwise the event is logged and the user stays here.
        if (auth != null && auth.getTelematics() != null && auth.getTelematics().hoursOfServiceUrl != null) {
            intent.putExtra("ARG_TEAM_URL", auth.getTelematics().hoursOfServiceUrl);

            Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_HOS_DETAILS);

            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            Log.i(LOG_TAG, "Could not find hours_of_service_url for team driver...");
        }
    }

    /**
     * For a bad login the message is picked in steps: the default sign-in-failed text, replaced by
     * the incorrect-login text on status 403, then by the event's own message if present; e.g. 403
     * with message "x" shows "x".
     */
    public void onEvent(LoginFailedEvent event) {
        Log.d(LOG_TAG, "Failed logging");
        if (mAppConfig != null && Strings.isValid(mAppConfig.loginHelpUrl)) {
            findViewById(R.id.link_login_help).setVisibility(View.VISIBLE);
        }

        if (event.isBadLogin()) {
            String failMsg = getString(R.string.label_sign_in_failed);
            // With no config there is no form to reset, so stored ticket auth is cleared and
            // config is fetched again; the later AppConfigLoadedEvent shows the form.
            if (mAppConfig == null) {
                LoginTicketHandler.clearOldDriveAxleAuth(this);
                mAppConfigManager.execute();
                return;
            }

            // The null check comes first because the status is compared by unboxing, which would
            // throw on null.
            if (event.getNetworkResponseStatusCode() != null && event.getNetworkResponseStatusCode() == 403) {
                failMsg = getString(R.string.label_incorrect_login);
            }

            if (event.getMessage() != null) {
                failMsg = event.getMessage();
            }

            // The reset choice appears only when config supplies a reset URL; its label falls back
            // to the built-in string.
            if (mAppConfig.resetPasswordUrl != null) {

                SimpleAlert.getBuilder(this, getString(R.string.title_sign_in_failed), failMsg)
                        .setNegativeButton(mAppConfig.resetPasswordLabel != null ? mAppConfig.resetPasswordLabel : getString(R.string.label_reset_password),
                                (dialog, which) -> {
                                    Intent intent = new Intent(this, WebDetailActivity.class);
                                    intent.putExtra(WebDetailActivity.URL_EXTRA, mAppConfig.resetPasswordUrl);
                                    startActivity(intent);
                                })
                        .setPositiveButton(getString(R.string.login_retry), (dialog, which) -> dialog.dismiss())
                        .create()
                        .show();
            } else {
                SimpleAlert.showAlert(this, getString(R.string.title_sign_in_failed), failMsg);
            }
            getFragment().showProgress(false);
        } else {
            // Any failure that is not a bad login gets the generic sign-in error text instead of
            // the event's message.
            SimpleAlert.showAlert(this,
                    getString(R.string.title_sign_in_error),
                    getString(R.string.label_sign_in_error));
            // A ticket sign-in at start fails before any config or login form exists.
            if (getFragment() != null) {
                getFragment().showProgress(false);
            }
        }
    }

    /**
     * Returns null until a login fragment has been added under TAG_LOGIN_FRAGMENT.
     */
    protected LoginFragment getFragment() {
        return (LoginFragment) getSupportFragmentManager().findFragmentByTag(TAG_LOGIN_FRAGMENT);
    }

    protected void startNextActivity() {
        Intent nextIntent = new Intent(this, DashboardActivity.class);
        startActivityForResult(nextIntent, START_DASHBOARD);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if (getIntent().hasExtra(ARG_FINISH) && getIntent().getBooleanExtra(ARG_FINISH, false)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a canceled dashboard result closes login; any other result leaves this screen
        // showing.
        if ((START_DASHBOARD == requestCode) && (resultCode == RESULT_CANCELED)) {
            finish();
        }
    }
}
