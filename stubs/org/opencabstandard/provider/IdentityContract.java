/*
 * Replacement for the OpenCab standard's IdentityContract (org.opencabstandard.provider): the
 * contract library is not served here. On a device another app's content provider (an authority
 * listed beside "org.opencabstandard.identity") answers ContentResolver.call with these
 * Parcelables; a try or a test registers a provider to play that app. Only the members the app
 * uses are written.
 */
package org.opencabstandard.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identity contract: method "getLoginCredentials" answers a bundle with {@link LoginCredentials}
 * under "login_credentials"; "getActiveDrivers" an ArrayList of {@link Driver} under
 * "activeDrivers".
 */
public class IdentityContract {

    private IdentityContract() {
    }

    /** A driver signed in on the provider's side. */
    public static class Driver implements Parcelable {

        private final String mUsername;
        private final boolean mDriving;

        public Driver(String username, boolean driving) {
            mUsername = username;
            mDriving = driving;
        }

        public String getUsername() {
            return mUsername;
        }

        /** True for the driver at the wheel. */
        public boolean isDriving() {
            return mDriving;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(mUsername);
            out.writeInt(mDriving ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Driver> CREATOR = new Creator<Driver>() {
            @Override
            public Driver createFromParcel(Parcel in) {
                return new Driver(in.readString(), in.readInt() != 0);
            }

            @Override
            public Driver[] newArray(int size) {
                return new Driver[size];
            }
        };
    }

    /** What the app signs in with: a token the provider issued. */
    public static class LoginCredentials implements Parcelable {

        public String token;

        public LoginCredentials() {
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(token);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LoginCredentials> CREATOR = new Creator<LoginCredentials>() {
            @Override
            public LoginCredentials createFromParcel(Parcel in) {
                LoginCredentials credentials = new LoginCredentials();
                credentials.token = in.readString();
                return credentials;
            }

            @Override
            public LoginCredentials[] newArray(int size) {
                return new LoginCredentials[size];
            }
        };
    }
}
