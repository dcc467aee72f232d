/*
 * Holds a top-level data set made of a data string, a resolution, zoom and offset values, and a
 * list of LensEntity, mapped from JSON and passed between components as a Parcelable. The scalar
 * fields are parcelled in a fixed order. The lens list is parcelled last, with each lens written
 * and rebuilt by LensEntity's own parcel code.
 */
package com.epson.htdc.config

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONField

data class MasterDataEntity (
        @JSONField(name = "data")
        val data: String?,
        @JSONField(name = "res_x")
        val resX: Int,
        @JSONField(name = "res_y")
        val resY: Int,
        @JSONField(name = "d_zoom")
        val dZoom: Float,
        @JSONField(name = "p_offset")
        val pOffset: Float,
        @JSONField(name = "lens")
        val lens: MutableList<LensEntity>
        ): Parcelable {

    /**
     * Reads in the write order: a string, two ints, two floats, then the list. The !! throws if
     * the list was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.createTypedArrayList(LensEntity.CREATOR)!!.toMutableList()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(data)
        parcel.writeInt(resX)
        parcel.writeInt(resY)
        parcel.writeFloat(dZoom)
        parcel.writeFloat(pOffset)
        // writeTypedList writes the list size and then each lens through its writeToParcel.
        parcel.writeTypedList(lens)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MasterDataEntity> {
        override fun createFromParcel(parcel: Parcel): MasterDataEntity {
            return MasterDataEntity(parcel)
        }

        override fun newArray(size: Int): Array<MasterDataEntity?> {
            return arrayOfNulls(size)
        }
    }
}
