/*
 * Adds to Path an arc given by its centre and radius instead of a bounding rectangle.
 */
package com.epson.htdc.config

import android.graphics.Path
import android.graphics.RectF

fun Path.arc(centerX: Float, centerY: Float, radius: Float, startAngle: Float, sweepAngle: Float) {
    this.arcTo(RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius), startAngle, sweepAngle)
}
