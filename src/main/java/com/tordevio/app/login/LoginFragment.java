/*
 * Shows the sign-in screen, builds a JSON credentials object and hands it to the injected
 * AuthManager, taking credentials either from the typed username and password or automatically
 * from other sources. onCreate reads the app config and team-login flag from the arguments.
 * onCreateView wires the form and the optional help, terms and reset-password links from that
 * config. onResume starts two background lookups: a logged-in driver profile fills the fields and
 * clicks the login button, while OpenCab identities trigger a login with no form input. mLoggingIn
 * and showProgress swap the form for a progress view while a request is pending.
 */
package com.tordevio.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.app.opencab.OpenCabManager;
import com.tordevio.app.push.MessageSubscriptionManager;
import com.tordevio.app.web.WebActivity;
import com.tordevio.app.web.WebDetailActivity;
import com.tordevio.sdk.auth.AppConfig;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zonarsystems.twenty20.sdk.driver.DriverProfile;
import com.zonarsystems.twenty20.sdk.driver.DriverProfileManager;
import com.zonarsystems.twenty20.sdk.driver.Drivers;

import java.util.ArrayList;

import javax.inject.Inject;

import org.opencabstandard.provider.IdentityContract;

/**
 * Needs an InjectingApplication as the application context, because onCreate casts to it to fill
 * mAuth and mOpenCabManager.
 */
public class LoginFragment extends InjectingFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_APP_CONFIG = "ARG_APP_CONFIG";
    public static final String ARG_TEAM_LOGIN = "ARG_TEAM_LOGIN";
    private static final String LOG_TAG = LoginFragment.class.getName();
    @Inject
    protected AuthManager mAuth;
    @Inject
    protected OpenCabManager mOpenCabManager;
    protected ScrollView mScrollView;
    protected EditText mUsername;
    protected EditText mPassword;
    protected View mProgress;
    protected Button mLoginButton;
    protected TextView mResetPasswordLink;
    protected TextView mCancel;
    protected View mLoginForm;
    protected TextView mTermsAndConditionsLink;
    protected TextView mHelpLink;
    /**
     * Mirrors the last showProgress call; onCreate resets it to false, and onCreateView replays it
     * so a rebuilt view starts in the recorded state.
     */
    protected boolean mLoggingIn;
    /**
     * Read from ARG_TEAM_LOGIN; it shows the cancel link and is passed to AuthManager.login for
     * typed and driver-profile logins, while the OpenCab path always passes false.
     */
    protected boolean mTeamLogin;
    // Set when the credentials come from a logged-in Zonar driver profile
    protected boolean mIsZonar;
    protected AppConfig mAppConfig;

    /**
     * Packs both values into the arguments bundle so they survive fragment recreation; the config
     * must be Parcelable.
     */
    public static LoginFragment newInstance(AppConfig appConfig, boolean teamLogin) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_APP_CONFIG, appConfig);
        args.putBoolean(ARG_TEAM_LOGIN, teamLogin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getActivity().getApplicationContext())
                .getAppComponent()
                .inject(this);
        mLoggingIn = false;
        // getArguments() must be non-null, so the fragment should be built through newInstance;
        // without ARG_APP_CONFIG mAppConfig stays null, and without ARG_TEAM_LOGIN mTeamLogin
        // stays false.
        if (getArguments().containsKey(ARG_APP_CONFIG)) {
            mAppConfig = getArguments().getParcelable(ARG_APP_CONFIG);
        }
        if (getArguments().containsKey(ARG_TEAM_LOGIN)) {
            mTeamLogin = getArguments().getBoolean(ARG_TEAM_LOGIN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        mScrollView = rootView.findViewById(R.id.login_scroll);
        mLoginForm = rootView.findViewById(R.id.login_form);

        // Configure Username and Password edit texts
        mUsername = rootView.findViewById(R.id.username);
        // usernameLabel replaces the layout's hint only when it is set.
        if (mAppConfig.usernameLabel != null) {
            mUsername.setHint(mAppConfig.usernameLabel);
        }

        mPassword = rootView.findViewById(R.id.password);

        mProgress = rootView.findViewById(R.id.progress);

        mLoginButton = rootView.findViewById(R.id.login);
        // Routes to login(), which is also what performClick triggers after the driver-profile
        // autofill.
        mLoginButton.setOnClickListener(v -> login());

        // Set up login help link
        mHelpLink = rootView.findViewById(R.id.link_login_help);
        // The link shows only when a help URL is configured; the label falls back to the sign-up
        // string resource when loginHelpLabel is not valid.
        if (mAppConfig != null && Strings.isValid(mAppConfig.loginHelpUrl)) {
            String helpLabel = Strings.isValid(mAppConfig.loginHelpLabel) ? mAppConfig.loginHelpLabel : getString(R.string.label_sign_up);
            SpannableString content = new SpannableString(helpLabel);
            // A URLSpan with an empty URL only styles the label as a link; the click listener
            // below opens the real URL in WebDetailActivity.
            content.setSpan(new URLSpan(""), 0, helpLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mHelpLink.setText(content);
            mHelpLink.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), WebDetailActivity.class);
                intent.putExtra(WebDetailActivity.URL_EXTRA, mAppConfig.loginHelpUrl);
                startActivity(intent);
            });
        } else {
            mHelpLink.setVisibility(View.GONE);
        }

        // Set up terms and conditions link
        mTermsAndConditionsLink = rootView.findViewById(R.id.termsAndConditionsLink);
        // Hiding the terms link also hides the terms checkbox, and login() relies on that
        // checkbox's visibility both to require acceptance and to send terms_accepted.
        if (mAppConfig != null && Strings.isValid(mAppConfig.termsUrl)) {
            String termsLabel = Strings.isValid(mAppConfig.termsLabel) ? mAppConfig.termsLabel : getString(R.string.label_terms_and_conditions);
            SpannableString content = new SpannableString(termsLabel);
            content.setSpan(new URLSpan(""), 0, termsLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTermsAndConditionsLink.setText(content);
            mTermsAndConditionsLink.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), WebDetailActivity.class);
                intent.putExtra(WebActivity.URL_EXTRA, mAppConfig.termsUrl);
                startActivity(intent);
            });
        } else {
            mTermsAndConditionsLink.setVisibility(View.GONE);
            rootView.findViewById(R.id.termsCheckBox).setVisibility(View.GONE);
        }

        // Set up reset password link
        mResetPasswordLink = rootView.findViewById(R.id.link_reset_password);
        // Same pattern as the help link, with the reset-password string resource as the fallback
        // label.
        if (mAppConfig != null && Strings.isValid(mAppConfig.resetPasswordUrl)) {
            String resetPasswordLabel = Strings.isValid(mAppConfig.resetPasswordLabel) ? mAppConfig.resetPasswordLabel : getString(R.string.label_reset_password);
            SpannableString content = new SpannableString(resetPasswordLabel);
            content.setSpan(new URLSpan(""), 0, resetPasswordLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mResetPasswordLink.setText(content);
            mResetPasswordLink.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), WebDetailActivity.class);
                intent.putExtra(WebDetailActivity.URL_EXTRA, mAppConfig.resetPasswordUrl);
                startActivity(intent);
            });
        } else {
            mResetPasswordLink.setVisibility(View.GONE);
        }

        // Set up cancel link (only on team login)
        mCancel = rootView.findViewById(R.id.link_login_cancel);
        if (mTeamLogin) {
            mCancel.setVisibility(View.VISIBLE);
            String content = getString(R.string.cancel);
            SpannableString cancelUnderlined = new SpannableString(content);
            cancelUnderlined.setSpan(new URLSpan(""), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCancel.setText(cancelUnderlined);
            // Cancel delegates to the activity's back handling.
            mCancel.setOnClickListener(v -> getActivity().onBackPressed());
        } else {
            mCancel.setVisibility(View.GONE);
        }

        mUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Login is enabled only while the username is non-empty; the password is never
                // checked.
                if (s != null && s.length() != 0) {
                    mLoginButton.setEnabled(true);
                } else {
                    mLoginButton.setEnabled(false);
                }
            }
        });
        // EMAIL and STANDARD map to plain text variants; any other keyboard type forces capital
        // letters.
        AppConfig.KeyboardType keyboardType = mAppConfig.getKeyboardType();
        switch (keyboardType) {
            case EMAIL:
                mUsername.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case STANDARD:
                mUsername.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            default:
                mUsername.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        // Covers text already in the field at this point, since the watcher fires only on later
        // changes.
        if (mUsername.length() > 0) {
            mLoginButton.setEnabled(true);
        }

        // Restores the progress or form state from mLoggingIn.
        showProgress(mLoggingIn);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both lookups run on every resume, so returning to this screen can start another
        // automatic login.
        fetchDriversOnAsyncThread();
        openCabLogin();
    }

    public void login() {
        CheckBox termsCheckBox = getActivity().findViewById(R.id.termsCheckBox);
        // A visible, unchecked terms box blocks login with a shake animation, unless mIsZonar was
        // set by the driver-profile autofill.
        if (termsCheckBox.getVisibility() == View.VISIBLE && !termsCheckBox.isChecked() && !isZonarLogin()) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            termsCheckBox.startAnimation(anim);
            return;
        }

        showProgress(true);
        EditText username = getActivity().findViewById(R.id.username);
        EditText password = getActivity().findViewById(R.id.password);
        TextView help = getActivity().findViewById(R.id.link_login_help);
        // INVISIBLE rather than GONE keeps the link's space in the layout.
        help.setVisibility(View.INVISIBLE);

        // Example: a typed login with terms shown and a push token sends username, password,
        // gcm_registration_id and terms_accepted "true", and credentials_type "zonar" is added
        // only after the driver-profile autofill.
        JsonObject loginCredentials = new JsonObject();
        loginCredentials.addProperty("username", username.getText().toString());
        loginCredentials.addProperty("password", password.getText().toString());
        // The push registration id is sent only when one is available.
        String token = MessageSubscriptionManager.Companion.getToken(this.getActivity());
        if (token != null) {
            loginCredentials.addProperty("gcm_registration_id", token);
        }
        // terms_accepted follows the checkbox being visible, not checked; an unchecked box only
        // gets this far on the driver-profile path.
        if (termsCheckBox.getVisibility() == View.VISIBLE) {
            loginCredentials.addProperty("terms_accepted", "true");
        }
        if (isZonarLogin()) {
            loginCredentials.addProperty("credentials_type", "zonar");
        }
        // Nothing in this class hides the progress view again after this call, apart from a
        // rebuilt view after onCreate resets mLoggingIn.
        mAuth.login(loginCredentials, mTeamLogin);
    }

    public boolean isZonarLogin() {
        return mIsZonar;
    }

    /**
     * Progress and form are always shown as opposites, and the state is recorded in mLoggingIn for
     * onCreateView.
     */
    public void showProgress(boolean show) {
        mLoggingIn = show;
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Looks up logged-in drivers off the main thread; any exception is logged and treated as no
     * driver.
     */
    private void fetchDriversOnAsyncThread() {
        new AsyncTask<Void, Void, Drivers>() {
            @Override
            protected Drivers doInBackground(Void... voids) {
                Context context = getContext();
                Drivers drivers = null;
                // getContext() is null once the fragment is detached, and then the lookup is
                // skipped.
                if (context != null) {
                    try {
                        DriverProfileManager driverProfileManager = new DriverProfileManager(getContext());
                        drivers = driverProfileManager.getLoggedInDrivers();
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Error fetching zonar drivers: ", e);
                    }
                }
                return drivers;
            }

            @Override
            protected void onPostExecute(Drivers drivers) {
                if (drivers != null && drivers.getDriver() != null) {
                    DriverProfile driverProfile = drivers.getDriver();
                    Log.i(LOG_TAG, "Drivers found: " + driverProfile.toString());
                    // The external id and PIN become username and password; setting the username
                    // enables the button through the watcher, so performClick reaches login().
                    mUsername.setText(driverProfile.getExternalId());
                    mPassword.setText(driverProfile.getPin());

                    // Must be set before the click so login() skips the terms check and adds
                    // credentials_type zonar; nothing in this class resets it to false.
                    mIsZonar = true;
                    mLoginButton.performClick();
                } else {
                    Log.d(LOG_TAG, "No Zonar driver found...");
                }
            }
        }.execute();

    }

    /**
     * Queries OpenCab login credentials in the background and, if any exist, logs in with them
     * without using the form.
     */
    private void openCabLogin() {
        new AsyncTask<Void, Void, ArrayList<IdentityContract.LoginCredentials>>() {
            @Override
            protected ArrayList<IdentityContract.LoginCredentials> doInBackground(Void... voids) {
                ArrayList<IdentityContract.LoginCredentials> credentials = null;
                if (getContext() != null) {
                    credentials = mOpenCabManager.getAllLoginCredentials();
                }
                return credentials;
            }

            @Override
            protected void onPostExecute(ArrayList<IdentityContract.LoginCredentials> credentials) {
                // A null or empty list means no provider data, and nothing happens beyond a log
                // line.
                if (credentials != null && credentials.size() > 0) {
                    JsonObject loginCredentials = new JsonObject();
                    loginCredentials.addProperty("credentials_type", "opencab");
                    Gson gson = new Gson();
                    // Round-trips the list through Gson to get a JsonArray that can be added to
                    // the JsonObject; each element is the Gson serialization of one
                    // LoginCredentials.
                    String credentialsString = gson.toJson(credentials);
                    JsonArray credentialsJSON = gson.fromJson(credentialsString, JsonArray.class);
                    loginCredentials.add("opencab_identities", credentialsJSON);
                    showProgress(true);
                    // Always a non-team login, and no username, password, push token or terms flag
                    // is sent.
                    mAuth.login(loginCredentials, false);
                } else {
                    Log.d(LOG_TAG, "No OpenCab found...");
                }

            }
        }.execute();
    }

}
