package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A layer of points of interest that a search can include, shown with its label and icon.
 * Parcelled as three strings in constructor order: label, iconUrl, code.
 */
public class SearchLayer implements Parcelable {

    private String label;
    private String iconUrl;
    private String code;
    private boolean selected = false;

    public SearchLayer(String label, String iconUrl, String code) {
        this.label = label;
        this.iconUrl = iconUrl;
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(label);
        parcel.writeString(iconUrl);
        parcel.writeString(code);
    }

    public static final Parcelable.Creator<SearchLayer> CREATOR = new Parcelable.Creator<SearchLayer>() {
        public SearchLayer createFromParcel(Parcel parcel) {
            // The read order must match writeToParcel, or the fields are swapped.
            return new SearchLayer(parcel.readString(), parcel.readString(), parcel.readString());
        }

        public SearchLayer[] newArray(int size) {
            return new SearchLayer[size];
        }
    };
}
