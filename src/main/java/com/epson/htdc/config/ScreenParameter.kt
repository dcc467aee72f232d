/*
 * Holds a physical screen's diagonal, width and height next to those of the projected image, and
 * derives either set from the other. The Options aspect ratios act as height over width. Whichever
 * ratio is smaller decides whether height or width is shared between screen and projection.
 */
package com.epson.htdc.config

import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin

data class ScreenParameter(

    //screen detail
    var size: Float = 0f, //inch
    var width: Float = 0f, //cm
    var height: Float = 0f, //cm

    //current detail
    var currentSize: Float = 0f,
    var currentWidth: Float = 0f,
    var currentHeight: Float = 0f
) {

    /**
     * Stores the screen's measurements, then fits the projected image to the screen by sharing its
     * height or width, or copies all three values when the ratios are equal.
     */
    fun setOriginal(sizeValue: Float, widthValue: Float, heightValue: Float) {
        this.size = sizeValue//inch
        this.width = widthValue//cm
        this.height = heightValue//cm

        if (Options.projectorAspectRatio < Options.screenAspectRatio) {
            //match the screen height
            currentHeight = height
            currentWidth = currentHeight / Options.projectorAspectRatio
            // The diagonal is height over sin(atan(ratio)), then scaled by GL.INCH; for ratio
            // 0.5625 and height 90, the width is 160 and the diagonal is 183.6 before scaling.
            currentSize = currentHeight / sin(atan(Options.projectorAspectRatio)) / GL.INCH
        } else if (Options.projectorAspectRatio > Options.screenAspectRatio) {
            //match the screen width
            currentWidth = width
            currentHeight = currentWidth * Options.projectorAspectRatio
            currentSize = currentWidth / cos(atan(Options.projectorAspectRatio)) / GL.INCH
        } else {
            //setting width and height
            currentSize = size
            currentWidth = width
            currentHeight = height
        }
    }

    fun setCurrent(sizeValue: Float) {
        this.currentSize = sizeValue
        // Works backwards from a projected diagonal: the width is the diagonal times
        // cos(atan(ratio)) scaled by GL.INCH, and the screen is then rebuilt from the projection
        // using the screen's own ratio.
        this.currentWidth = sizeValue * cos(atan(Options.projectorAspectRatio)) * GL.INCH
        this.currentHeight = this.currentWidth * Options.projectorAspectRatio

        if (Options.projectorAspectRatio < Options.screenAspectRatio) {
            //match the projected height
            height = currentHeight
            width = height / Options.screenAspectRatio
            size = height / sin(atan(Options.screenAspectRatio)) / GL.INCH
        } else if (Options.projectorAspectRatio > Options.screenAspectRatio) {
            //match the projected width
            width = currentWidth
            height = width * Options.screenAspectRatio
            size = width / cos(atan(Options.screenAspectRatio)) / GL.INCH
        } else {
            //setting width and height
            size = this.currentSize
            width = currentWidth
            height = currentHeight
        }
    }
}
