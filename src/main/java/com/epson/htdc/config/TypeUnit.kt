package com.epson.htdc.config

/**
 * Each value is the number of centimetres in one unit.
 */
enum class TypeUnit(val value: Float) {

    //从左至右 依次是厘米 米 英寸
    CM(1f),
    M(100f),
    INCH(2.54f)
}
