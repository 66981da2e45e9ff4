/*
 * Replacement for Firebase Remote Config's FirebaseRemoteConfigSettings: firebase-config is not
 * served here. Only the members the app calls are written.
 */
package com.google.firebase.remoteconfig;

/**
 * Remote Config settings: the minimum interval between fetches.
 */
public class FirebaseRemoteConfigSettings {

    private final long mMinimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        mMinimumFetchIntervalInSeconds = builder.mMinimumFetchIntervalInSeconds;
    }

    /** Builds the settings. */
    public static class Builder {

        private long mMinimumFetchIntervalInSeconds;

        /**
         * Negative values pass here, where Firebase throws IllegalArgumentException; left unset,
         * the interval is 0 here, not Firebase's twelve-hour default.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            mMinimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
