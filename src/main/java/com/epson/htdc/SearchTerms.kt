/*
 * Carries the whole filter state between the projector list and the filter dialog as a Parcelable.
 * In search, an empty or blank query, category or resolution and a screen size of 0 mean that
 * filter is off. Brightness and throw distance are off when their isNotNull check fails.
 */
package com.epson.htdc

import android.os.Parcel
import android.os.Parcelable

data class SearchTerms(
        var query: String? = "",
        var category: String? = "",
        var brightness: Brightness? = Brightness(),
        var resolution: String? = "",
        var screenSize: Int = 0,
        var throwDistance: ThrowDistance? = ThrowDistance(),
        var unit: Float = 1.0F): Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes, with nested values loaded through their own
     * class loaders. Changing only one side breaks restoring.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(Brightness::class.java.classLoader),
            parcel.readString(),
            parcel.readInt(),
            parcel.readParcelable(ThrowDistance::class.java.classLoader),
            parcel.readFloat()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(query)
        parcel.writeString(category)
        parcel.writeParcelable(brightness, flags)
        parcel.writeString(resolution)
        parcel.writeInt(screenSize)
        parcel.writeParcelable(throwDistance, flags)
        parcel.writeFloat(unit)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SearchTerms> {
        override fun createFromParcel(parcel: Parcel): SearchTerms {
            return SearchTerms(parcel)
        }

        override fun newArray(size: Int): Array<SearchTerms?> {
            return arrayOfNulls(size)
        }
    }

}
