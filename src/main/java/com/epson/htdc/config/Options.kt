/*
 * Keeps the shared state for the projector calculation in one singleton: the selected model,
 * master data, first lens, unit and install settings, two ScreenParameter sets and a
 * throw-distance pair. init must run first because master, model and len are lateinit.
 * setAspectRatio, both setOriginal overloads and setDistance then derive screen sizes and throw
 * distances from the lens's linear A·size+B coefficients. The top-level functions format
 * centimetre values in the chosen unit.
 */
package com.epson.htdc.config

import com.epson.htdc.MainActivity
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.roundToInt

object Options {

    var projectorAspectRatio = 0f
    var screenAspectRatio = 0f
    var original = ScreenParameter()
    var calculated = ScreenParameter()

    /**
     * Records which set the last change filled: ORIGINAL after setOriginal; after setDistance it
     * depends on which derived size is positive.
     */
    var optionsUpdateType = UpdateType.ORIGINAL
    /**
     * Pair of distances from the wide and tele coefficients. After setDistance, second is 0 and
     * first is the entered value plus lToF.
     */
    var throwDistance = Pair(0f, 0f)

    enum class UpdateType {
        ALL,
        ORIGINAL,
        CALCULATED,
    }

    lateinit var master: MasterDataEntity
    lateinit var model: ModelTableEntity
    lateinit var len: LensEntity

    var unit = TypeUnit.CM
    var isSupportLensChecker = false
    var isFlexCellingType = false
    var usedRoomInformation = false
    var usedSettingPlate = false

    enum class InstallType {
        DESKTOP,
        CELLING,
    }

    var installType = InstallType.DESKTOP

    var extraCellingHeight = 260f
    var extraFloorToScreenHeight = 50f
    var py = 30

    fun init(activity: MainActivity) {
        model = activity.intent.getParcelableExtra(GL.ARGUMENTS_KEY)!!
        master = activity.intent.getParcelableExtra(GL.ARGUMENTS_KEY_EXTRA)!!
        len = master.lens.first()
        // Takes the hundreds digit of the type, e.g. 150 gives (150-50)/100 = 1, so it is a flex
        // ceiling type; 250 gives 2, so it is not.
        isFlexCellingType = (len.type - len.type % 100)  / 100 == 1
        isSupportLensChecker = len.lsVuMax > 0f
        installType = if (isFlexCellingType) InstallType.CELLING else InstallType.DESKTOP
        // Height over width, e.g. 1080/1920 = 0.5625.
        projectorAspectRatio = master.resY * 1f / master.resX
        screenAspectRatio = projectorAspectRatio
        // Only a positive size extra is applied; the 0 default leaves original unchanged.
        activity.intent.getFloatExtra(GL.ARGUMENTS_KEY_SCREEN_SIZE, 0f).run {
            if (this > 0f) setOriginal(this)
        }
    }

    fun setAspectRatio(aspect: Float) {
        // Diagonal times cos(atan(aspect)) gives the width share, e.g. aspect 0.75 gives cos 0.8,
        // so 100 becomes 80·GL.INCH wide and 60·GL.INCH high.
        val width = original.size * cos(atan(aspect)) * GL.INCH
        val height = width * aspect
        screenAspectRatio = aspect
        original.setOriginal(original.size, width, height)
        // calculated follows the original size only when master.dZoom exceeds 1; otherwise it gets
        // -1.
        if (master.dZoom > 1f) calculated.setCurrent(original.size) else calculated.setCurrent(-1f)
        throwDistance = Pair(
            len.wideA * original.currentSize + len.wideB,
            len.teleA * original.currentSize + len.teleB
        )
    }

    /**
     * Derives width and height from the current screenAspectRatio, whereas the public overload
     * takes them as given.
     */
    private fun setOriginal(size: Float) {
        val width = size * cos(atan(screenAspectRatio)) * GL.INCH
        val height = width * screenAspectRatio
        original.setOriginal(size, width, height)
        calculated.setCurrent(size)
        optionsUpdateType = UpdateType.ORIGINAL
        throwDistance = Pair(
            len.wideA * original.currentSize + len.wideB,
            len.teleA * original.currentSize + len.teleB
        )
    }

    fun setOriginal(size: Float, width: Float, height: Float) {
        original.setOriginal(size, width, height)
        calculated.setCurrent(size)
        optionsUpdateType = UpdateType.ORIGINAL
        throwDistance = Pair(
            len.wideA * original.currentSize + len.wideB,
            len.teleA * original.currentSize + len.teleB
        )
    }

    fun setDistance(value: Int) {
        throwDistance = Pair(value + len.lToF, 0f)
        // Inverts distance = A·size + B, e.g. wideA 3, wideB 10, distance 310 gives size 100. A
        // coefficient of zero or less yields 0.
        val o = if (len.wideA > 0f) ((throwDistance.first - len.wideB) / len.wideA) else 0f
        val c = if (len.teleA > 0f) ((throwDistance.first - len.teleB) / len.teleA) else 0f
        original.setCurrent(o)
        calculated.setCurrent(c)
        optionsUpdateType = when {
            o > 0f && c > 0f -> UpdateType.ALL
            o > 0f -> UpdateType.ORIGINAL
            c > 0f -> UpdateType.CALCULATED
            else -> optionsUpdateType
        }
    }

    /**
     * master, model, len and isSupportLensChecker are not reset here, so init must run again
     * before reuse.
     */
    fun destroy() {
        original = ScreenParameter()
        calculated = ScreenParameter()
        projectorAspectRatio = 0f
        screenAspectRatio = 0f
        optionsUpdateType = UpdateType.ORIGINAL
        throwDistance = Pair(0f, 0f)
        unit = TypeUnit.CM
        isFlexCellingType = false
        installType = InstallType.DESKTOP
        usedRoomInformation = false
        usedSettingPlate = false
        extraCellingHeight = 260f
        extraFloorToScreenHeight = 50f
        py = 30
    }

}

/**
 * Subtracts lToF, undoing the offset that setDistance adds, before formatting.
 */
fun distance(value: Float): String = display(value - Options.len.lToF)

/** The extension form of [distance], the same function for `x.distance()` callers. */
@JvmName("distanceOf")
fun Float.distance(): String = distance(this)

/** The extension form of [display], the same function for `x.display()` callers. */
@JvmName("displayOf")
fun Float.display(): String = display(this)

fun display(value: Float): String = when (Options.unit) {
    // Centimetres are rounded to whole numbers except for flex ceiling types, which go through
    // smart.
    TypeUnit.CM -> if (Options.isFlexCellingType) smart(value) else value.roundToInt().toString()
    TypeUnit.M -> smart(value / GL.M, true)
    TypeUnit.INCH -> cmToInch(value)
}

fun cmToInch(value: Float): String {
    // Splits into whole feet plus leftover inches, e.g. just over one foot prints as 1' followed
    // by the inches; below one foot only the inches are shown.
    val f = value / GL.FT
    val ft = f.toInt()
    val inch = (value - GL.FT * ft) / GL.INCH
    return if (ft > 0) ft.toString() + "' " + smart(inch) + "\"" else smart(inch) + "\""
}
