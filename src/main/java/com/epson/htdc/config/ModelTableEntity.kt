/*
 * Holds one projector model row as fastjson reads it through the JSONField keys, and carries it
 * between Android components as a Parcelable. The parcel constructor reads the fields in exactly
 * the order writeToParcel writes them: model, brightness, six strings, then the three flags as
 * bytes. CREATOR lets the platform rebuild instances from a parcel, so a new field must go in at
 * the same position in both methods.
 */
package com.epson.htdc.config

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONField

data class ModelTableEntity(
    /** 主机型 */
    @JSONField(name = "model") val model: String?,
    @JSONField(name = "brightness") val brightness: Int,
    @JSONField(name = "data") val data: String?,
    @JSONField(name = "category") val category: String?,
    @JSONField(name = "scld") val colorBrightness: String?,
    @JSONField(name = "fbl") val resolution: String?,
    /** コントラスト */
    @JSONField(name = "dbd") val contrastRatio: String?,
    @JSONField(name = "zl") val weight: String?,
    /**レーザー光源 */
    @JSONField(name = "jggy") val laserLightSource: Boolean,
    /** 交換可能なレンズ */
    @JSONField(name = "kghjt") val replaceableLens: Boolean,
    /** インタラクション */
    @JSONField(name = "szhd") val fingerInteraction: Boolean
) : Parcelable {
    /**
     * Must read in the same order writeToParcel writes; one misplaced read shifts every later
     * field. Any nonzero byte decodes as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(model)
        parcel.writeInt(brightness)
        parcel.writeString(data)
        parcel.writeString(category)
        parcel.writeString(colorBrightness)
        parcel.writeString(resolution)
        parcel.writeString(contrastRatio)
        parcel.writeString(weight)
        // Flags are written as 1 or 0 bytes, which the parcel constructor turns back into true or
        // false.
        parcel.writeByte(if (laserLightSource) 1 else 0)
        parcel.writeByte(if (replaceableLens) 1 else 0)
        parcel.writeByte(if (fingerInteraction) 1 else 0)
    }

    /**
     * Returns 0 because only strings, an int and bytes are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires a static CREATOR, which Kotlin provides through this named companion
     * object.
     */
    companion object CREATOR : Parcelable.Creator<ModelTableEntity> {
        override fun createFromParcel(parcel: Parcel): ModelTableEntity {
            return ModelTableEntity(parcel)
        }

        /**
         * Entries start as null and are filled in by the caller.
         */
        override fun newArray(size: Int): Array<ModelTableEntity?> {
            return arrayOfNulls(size)
        }
    }
}
