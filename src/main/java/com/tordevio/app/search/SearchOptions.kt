/*
 * Mutable search settings, an integer radius and a list of layer codes, carried through Parcels;
 * CorridorWriter treats the radius as miles.
 */
package com.tordevio.app.search

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class SearchOptions(var radius: Int, var layers: ArrayList<String>) : Parcelable {

    /**
     * There is no duplicate check, so a code can appear more than once.
     */
    fun addLayer(code: String) {
        layers.add(code)
    }

    fun removeLayer(code: String) {
        // Removes every copy of the code, not just the first.
        layers.removeAll{code == it}
    }

    fun containsLayer(code: String) : Boolean {
        return layers.any{code == it}
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The count is written before the strings so createFromParcel knows how many to read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(radius)
        parcel.writeInt(layers.size)
        layers.forEach{layer -> parcel.writeString(layer)}
    }

    class Creator : Parcelable.Creator<SearchOptions> {
        override fun createFromParcel(parcel: Parcel): SearchOptions {
            val radius = parcel.readInt()
            val size = parcel.readInt()
            val layers = ArrayList<String>(size)
            (0 until size ).forEach {
                layers.add(parcel.readString())
            }
            return SearchOptions(radius, layers)
        }

        override fun newArray(size: Int): Array<SearchOptions?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchOptions> = Creator()
    }

}
