package com.tordevio.app.routing

import android.os.Parcel
import android.os.Parcelable

/**
 * Encapsulates a trip's policy information, suitable for handing between Activities.
 */
class TripPolicyResult(
        var id: String?,
        var code: String?,
        var violation: Boolean?,
        var title: String?,
        var displayText: String?,
        var error: String?,
        var disclaimer: String?
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        // Equality rests on id alone, so results with the same id match even when other fields
        // differ; hashCode follows it.
        val castedOther = other as? TripPolicyResult ?: return false
        return id == castedOther.id

    }

    override fun hashCode(): Int = id?.hashCode() ?: 0

    // Both "muted" and "reason" won't be parceled.
    var muted = false

    var reason: String? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(code)
        // A presence flag precedes the nullable violation value
        val violation = this.violation
        // Null writes a single 0. False writes 1 then 0, and true writes 1 then 1.
        if (violation != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (violation) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(title)
        parcel.writeString(displayText)
        parcel.writeString(error)
        parcel.writeString(disclaimer)
    }

    class Creator : Parcelable.Creator<TripPolicyResult> {
        /**
         * Reads must follow the write order exactly, including the flag int before violation, or
         * every later field shifts.
         */
        override fun createFromParcel(parcel: Parcel): TripPolicyResult {
            return TripPolicyResult(
                    parcel.readString(),
                    parcel.readString(),
                    if(parcel.readInt() != 0 ){ parcel.readInt() != 0 } else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<TripPolicyResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TripPolicyResult> = Creator()
    }
}
