/*
 * Holds one lens's parameters, read from JSON through the fastjson @JSONField key names, and lets
 * that lens pass between Android components as a Parcelable. writeToParcel writes the seventeen
 * fields in declaration order. The Parcel constructor reads them back in that same order with the
 * same types, so the two lists must always change together. The CREATOR companion is what the
 * framework calls to rebuild single instances and arrays.
 */
package com.epson.htdc.config

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONField

data class LensEntity (

        @JSONField(name = "name")
        val name: String?,
        @JSONField(name = "wide_a")
        val wideA: Float,
        @JSONField(name = "wide_b")
        val wideB: Float,
        @JSONField(name = "tele_a")
        val teleA: Float,
        @JSONField(name = "tele_b")
        val teleB: Float,
        @JSONField(name = "ls_vumax")
        val lsVuMax: Float,
        @JSONField(name = "ls_vumin")
        val lsVuMin: Float,
        @JSONField(name = "ls_vdmax")
        val lsVdMax: Float,
        @JSONField(name = "ls_vdmin")
        val lsVdMin: Float,
        @JSONField(name = "ls_hmax")
        val lsHMax: Float,
        @JSONField(name = "ls_hmin")
        val lsHMin: Float,
        @JSONField(name = "ss_min")
        val ssMin: Int,
        @JSONField(name = "ss_max")
        val ssMax: Int,
        @JSONField(name = "offset")
        val offset: Double,
        @JSONField(name = "b_to_a")
        val bToA: Float,
        @JSONField(name = "l_to_f")
        val lToF: Float,
        @JSONField(name = "type")
        val type: Int): Parcelable {


    /**
     * Reads by position: a string, ten floats, two ints, a double, two floats, then an int.
     * Reordering or changing one type shifts every later read and gives wrong values rather than
     * an error.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // name is nullable, and writeString accepts null, which readString then returns as null.
        parcel.writeString(name)
        parcel.writeFloat(wideA)
        parcel.writeFloat(wideB)
        parcel.writeFloat(teleA)
        parcel.writeFloat(teleB)
        parcel.writeFloat(lsVuMax)
        parcel.writeFloat(lsVuMin)
        parcel.writeFloat(lsVdMax)
        parcel.writeFloat(lsVdMin)
        parcel.writeFloat(lsHMax)
        parcel.writeFloat(lsHMin)
        parcel.writeInt(ssMin)
        parcel.writeInt(ssMax)
        // offset is the only Double, so its slot must be read with readDouble and not readFloat.
        parcel.writeDouble(offset)
        parcel.writeFloat(bToA)
        parcel.writeFloat(lToF)
        parcel.writeInt(type)
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LensEntity> {
        override fun createFromParcel(parcel: Parcel): LensEntity {
            return LensEntity(parcel)
        }

        /**
         * Returns a null-filled array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<LensEntity?> {
            return arrayOfNulls(size)
        }
    }

}
