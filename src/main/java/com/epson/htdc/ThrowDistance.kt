/*
 * Holds a throw-distance range with a comparison condition and a unit, and passes it between
 * Android components as a Parcelable; min() and max() scale the stored numbers by a factor chosen
 * from the unit.
 */
package com.epson.htdc

import android.os.Parcel
import android.os.Parcelable
import com.epson.htdc.config.GL
import com.epson.htdc.config.TypeUnit

/**
 * 投射距离
 */
data class ThrowDistance(
    var min:Float = 0f,
    var max:Float  = 0f,
    var condition: Condition? = Condition.Equal,
    var unit: TypeUnit? = TypeUnit.CM) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; a null name string comes back
     * as a null condition or unit.
     */
    constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readString()?.let { Condition.valueOf(it) },
        parcel.readString()?.let { TypeUnit.valueOf(it) }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(min)
        parcel.writeFloat(max)
        parcel.writeString(condition?.name)
        parcel.writeString(unit?.name)
    }

    override fun describeContents(): Int {
        return 0
    }



    fun min() : Float {
        // Uses GL.FT when unit is INCH and the unit's own value otherwise; a null unit throws
        // here.
        return min * if (unit == TypeUnit.INCH)GL.FT else unit!!.value
    }

    fun max() : Float {
        return max * if (unit == TypeUnit.INCH) GL.FT else unit!!.value
    }

    fun isNotNull():Boolean = min != 0f  || max != 0f || condition != Condition.Equal || unit != TypeUnit.CM

    companion object CREATOR : Parcelable.Creator<ThrowDistance> {
        override fun createFromParcel(parcel: Parcel): ThrowDistance {
            return ThrowDistance(parcel)
        }

        override fun newArray(size: Int): Array<ThrowDistance?> {
            return arrayOfNulls(size)
        }
    }
}
