/*
 * Parcelable holder for a float radius and a list of SearchLayer objects; writeToParcel and the
 * Creator must use the same order: radius, count, then each layer.
 */
package com.tordevio.app.search

import android.os.Parcel
import android.os.Parcelable
import com.tordevio.sdk.loads.SearchLayer
import java.util.ArrayList

class SearchConfig(var radius: Float, var layers: List<SearchLayer>) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(radius)
        parcel.writeInt(layers.size)
        layers.forEach { layer ->
            parcel.writeParcelable(layer, flags)
        }
    }

    class Creator : Parcelable.Creator<SearchConfig> {
        override fun createFromParcel(parcel: Parcel): SearchConfig {
            val radius = parcel.readFloat()
            val size = parcel.readInt()
            val layers = ArrayList<SearchLayer>(size)
            (0 until size ).forEach {
                // Layers are read with this class's class loader so their Parcelable class can be
                // resolved.
                layers.add(parcel.readParcelable(SearchConfig::class.java.classLoader))
            }
            return SearchConfig(radius, layers)
        }

        override fun newArray(size: Int): Array<SearchConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchConfig> = Creator()
    }
}
