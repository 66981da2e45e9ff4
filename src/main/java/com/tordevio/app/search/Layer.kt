package com.tordevio.app.search

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelled as three strings in constructor order: label, iconUrl, code.
 */
class Layer(var label: String, var iconUrl: String, var code: String) : Parcelable {
    var selected: Boolean = false
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(iconUrl)
        parcel.writeString(code)
    }

    class Creator : Parcelable.Creator<Layer> {
        override fun createFromParcel(parcel: Parcel): Layer {
            // The read order must match writeToParcel, or the fields are swapped.
            return Layer(parcel.readString(), parcel. readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Layer?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Layer> = Creator()
    }

}
