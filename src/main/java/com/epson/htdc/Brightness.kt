/*
 * Holds a brightness filter as a min, a max and a Condition that says how they are compared, and
 * passes it between screens as a Parcelable.
 */
package com.epson.htdc

import android.os.Parcel
import android.os.Parcelable

data class Brightness(
        var min : Int = 0,
        var max : Int = 0,
        var condition: Condition? = Condition.Equal) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them; a null condition name stays
     * null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()?.let { Condition.valueOf(it) }) {
    }

    /**
     * A value still at its defaults (0, 0 and Equal) counts as no filter; changing any field makes
     * it active.
     */
    fun isNotNull(): Boolean {
        return min != 0 || max != 0 || condition != Condition.Equal
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(min)
        parcel.writeInt(max)
        parcel.writeString(condition?.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Brightness> {
        override fun createFromParcel(parcel: Parcel): Brightness {
            return Brightness(parcel)
        }

        override fun newArray(size: Int): Array<Brightness?> {
            return arrayOfNulls(size)
        }
    }
}
