/*
 * A layer with a label, an icon URL, a code and a selected flag that can be passed as a Parcelable
 * through CREATOR.
 */
package com.tordevio.sdk.loads

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelled as three strings in constructor order: label, iconUrl, code.
 */
class SearchLayer(var label: String, var iconUrl: String, var code: String) : Parcelable {
    /**
     * Not parcelled, so a layer read back from a Parcel starts unselected.
     */
    var selected: Boolean = false
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(iconUrl)
        parcel.writeString(code)
    }

    class Creator : Parcelable.Creator<SearchLayer> {
        override fun createFromParcel(parcel: Parcel): SearchLayer {
            // The read order must match writeToParcel, or the fields are swapped.
            return SearchLayer(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<SearchLayer?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField makes CREATOR a static Java field, which is where Android looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SearchLayer> = Creator()
    }

}
