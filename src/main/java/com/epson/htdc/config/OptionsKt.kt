@file:JvmName("OptionsKt")

package com.epson.htdc.config

import kotlin.math.roundToInt

fun distance(value: Float): String = display(value - Options.len.lToF)

/** The extension form of [distance], the same function for `x.distance()` callers. */
@JvmName("distanceOf")
fun Float.distance(): String = distance(this)

/** The extension form of [display], the same function for `x.display()` callers. */
@JvmName("displayOf")
fun Float.display(): String = display(this)

fun display(value: Float): String = when (Options.unit) {
    // Flex ceiling lenses show decimals in cm, others are rounded to whole centimetres.
    TypeUnit.CM -> if (Options.isFlexCellingType) smart(value) else value.roundToInt().toString()
    TypeUnit.M -> smart(value / GL.M, true)
    TypeUnit.INCH -> cmToInch(value)
}

fun cmToInch(value: Float): String {
    // 30.48 cm per foot and 2.54 cm per inch, e.g. 100 cm gives 3' and about 3.37".
    val f = value / GL.FT
    val ft = f.toInt()
    val inch = (value - GL.FT * ft) / GL.INCH
    return if (ft > 0) ft.toString() + "' " + smart(inch) + "\"" else smart(inch) + "\""
}
