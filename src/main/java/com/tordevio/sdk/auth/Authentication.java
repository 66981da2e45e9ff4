/*
 * Gson fills the fields from the server's JSON by their @SerializedName keys. After that,
 * everything stays as parsed except the Drive Axle token: AuthManager sets it after a Drive Axle
 * sign-in and carries it across a verify. Lists and objects may be null when the server leaves
 * them out. getFlattenedMenu and getOpenCabProfile handle that, while the plain getters return the
 * null.
 */
package com.tordevio.sdk.auth;

import com.google.common.collect.FluentIterable;
import com.google.gson.annotations.SerializedName;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.DashboardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in driver's identity as the server returns it: the token every request carries,
 * and what the app shows and allows.
 */
public class Authentication {

    /**
     * Sent by AuthManager and WebActivity as "Token token=<token>".
     */
    @SerializedName("token")
    private String token;

    @SerializedName("username")
    private String username;

    @SerializedName("theme")
    private Theme theme;

    @SerializedName("android_here_credentials")
    private HereCredentials hereCredentials;

    @SerializedName("bypass")
    private Bypass bypass;

    @SerializedName("dashboard")
    private List<DashboardItem> dashboard;

    @SerializedName("menu")
    private List<Action> menu;

    @SerializedName("telematics")
    private Telematics telematics;

    @SerializedName("remote_logging")
    private RemoteLogging remoteLogging;

    @SerializedName("opencab_profiles")
    private List<OpenCabProfile> openCabProfiles;

    /**
     * The token of the document platform's session (Drive Axle), once the identity has been
     * authenticated there.
     */
    @SerializedName("drive_axle_token")
    private String driveAxleToken;

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public Theme getTheme() {
        return theme;
    }

    public HereCredentials getHereCredentials() {
        return hereCredentials;
    }

    /**
     * The telematics engine's access; null when the identity has no telematics.
     */
    public Bypass getBypass() {
        return bypass;
    }

    public List<DashboardItem> getDashboard() {
        return dashboard;
    }

    public List<Action> getMenu() {
        return menu;
    }

    /**
     * Every action of the menu, each group followed by the actions under it, depth first. Empty
     * when there is no menu.
     */
    public FluentIterable<Action> getFlattenedMenu() {
        // A fresh list on every call, so callers never change menu through it.
        List<Action> actions = new ArrayList<>();
        flatten(menu, actions);
        return FluentIterable.from(actions);
    }

    /**
     * Pre-order recursion that skips null lists. Menu [A with children [B, C], D] gives A, B, C,
     * D.
     */
    private static void flatten(List<Action> from, List<Action> into) {
        if (from != null) {
            for (Action action : from) {
                into.add(action);
                flatten(action.getChildren(), into);
            }
        }
    }

    public Telematics getTelematics() {
        return telematics;
    }

    /**
     * True when signing out must go through the hours-of-service screen to end its session too.
     */
    public boolean shouldLogoutGeotab() {
        // A missing telematics object counts as false.
        return telematics != null && telematics.logoutGeotab;
    }

    public RemoteLogging getRemoteLogging() {
        return remoteLogging;
    }

    /**
     * The identity's OpenCab provider for a contract type, or null.
     */
    public OpenCabProfile getOpenCabProfile(String type) {
        // type must not be null, since equals is called on it. The first profile with a matching
        // type wins.
        if (openCabProfiles != null) {
            for (OpenCabProfile profile : openCabProfiles) {
                if (type.equals(profile.type)) {
                    return profile;
                }
            }
        }
        return null;
    }

    public boolean isDriveAxleAuthenticated() {
        // Only the token's presence matters; its value is not checked.
        return driveAxleToken != null;
    }

    public String getDriveAxleToken() {
        return driveAxleToken;
    }

    public void setDriveAxleToken(String driveAxleToken) {
        this.driveAxleToken = driveAxleToken;
    }
}
