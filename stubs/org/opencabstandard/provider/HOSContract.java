/*
 * Replacement for the OpenCab standard's HOSContract (org.opencabstandard.provider): the contract
 * library is not served here. On a device another app's content provider (the authority that the
 * identity's OpenCab "org.opencabstandard.hos" profile names) answers ContentResolver.call with
 * these Parcelables; a try or a test registers a provider to play that app. Only the members the
 * app uses are written.
 */
package org.opencabstandard.provider;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Hours-of-service contract: method "getHOS" answers a bundle with an {@link HOSStatus} under
 * "hos" (or a string under "error"); "startNavigation" and "endNavigation" tell the provider that
 * guidance started or ended.
 */
public class HOSContract {

    private HOSContract() {
    }

    /** One HOS clock: a label and its value. */
    public static class Clock implements Parcelable {

        public String label;
        public String value;
        public ValueType valueType;

        public Clock() {
        }

        private Clock(Parcel in) {
            label = in.readString();
            value = in.readString();
            String type = in.readString();
            valueType = type == null ? null : ValueType.valueOf(type);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(label);
            out.writeString(value);
            out.writeString(valueType == null ? null : valueType.name());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Clock> CREATOR = new Creator<Clock>() {
            @Override
            public Clock createFromParcel(Parcel in) {
                return new Clock(in);
            }

            @Override
            public Clock[] newArray(int size) {
                return new Clock[size];
            }
        };

        /** How the value reads. */
        public enum ValueType {
            /** Plain text, shown as it is. */
            STRING
        }
    }

    /** The driver's HOS: the clocks and the action that opens the provider's HOS screen. */
    public static class HOSStatus implements Parcelable {

        public String manageAction;
        public ArrayList<Clock> clocks;

        public HOSStatus() {
        }

        private HOSStatus(Parcel in) {
            manageAction = in.readString();
            clocks = in.createTypedArrayList(Clock.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(manageAction);
            out.writeTypedList(clocks);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<HOSStatus> CREATOR = new Creator<HOSStatus>() {
            @Override
            public HOSStatus createFromParcel(Parcel in) {
                return new HOSStatus(in);
            }

            @Override
            public HOSStatus[] newArray(int size) {
                return new HOSStatus[size];
            }
        };
    }
}
