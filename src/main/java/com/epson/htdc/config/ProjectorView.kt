package com.epson.htdc.config

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

/**
 * 投影机视图: the screen as a bar around its centre, the projector as a box at its place and the
 * beam from its lens to the screen's top and bottom edges. Places are given in dp of the view.
 */
class ProjectorView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    // Stays -1 until setType is called.
    var pjType = -1
        private set
    var lensType = -1
        private set

    private val density = resources.displayMetrics.density
    private val screenCenter = PointF(0f, 0f)
    private val location = PointF(0f, 0f)
    private val paint = Paint().apply { isAntiAlias = true }
    private val path = Path()

    // None of these setters calls invalidate(), so a caller must request a redraw itself after
    // changing the type or places.
    fun setType(pjType: Int, lensType: Int) {
        this.pjType = pjType
        this.lensType = lensType
    }

    // Taken in dp and kept in px: with density 2, x = 100 is stored as 200.
    fun setScreenCenter(x: Float, y: Float) {
        screenCenter.set(x * density, y * density)
    }

    // Same dp-to-px rule as setScreenCenter; both points must be in one space, because onDraw
    // compares their x.
    fun locate(x: Float, y: Float) {
        location.set(x * density, y * density)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val screenHalf = SCREEN_HALF_HEIGHT * density
        val boxHalfWidth = BOX_HALF_WIDTH * density
        val boxHalfHeight = BOX_HALF_HEIGHT * density
        // The lens sits on the side of the box that faces the screen.
        val face = if (location.x > screenCenter.x) -1 else 1
        val lensX = location.x + face * boxHalfWidth

        // The beam is drawn first so the screen bar and the box paint over its ends.
        paint.color = BEAM_COLOR
        path.reset()
        path.moveTo(lensX, location.y)
        path.lineTo(screenCenter.x, screenCenter.y - screenHalf)
        path.lineTo(screenCenter.x, screenCenter.y + screenHalf)
        path.close()
        canvas.drawPath(path, paint)

        paint.color = SCREEN_COLOR
        canvas.drawRect(screenCenter.x - SCREEN_HALF_WIDTH * density, screenCenter.y - screenHalf,
            screenCenter.x + SCREEN_HALF_WIDTH * density, screenCenter.y + screenHalf, paint)

        paint.color = PROJECTOR_COLOR
        canvas.drawRect(location.x - boxHalfWidth, location.y - boxHalfHeight,
            location.x + boxHalfWidth, location.y + boxHalfHeight, paint)

        // 镜头: a half disc on the face of the box
        paint.color = LENS_COLOR
        // The one Path is shared with the beam, so it must be reset here or the beam outline would
        // be filled again in the lens colour.
        path.reset()
        path.arc(lensX, location.y, LENS_RADIUS * density, if (face < 0) 90f else -90f, 180f)
        path.close()
        canvas.drawPath(path, paint)
    }

    companion object {
        private const val SCREEN_HALF_HEIGHT = 50f
        private const val SCREEN_HALF_WIDTH = 2f
        private const val BOX_HALF_WIDTH = 24f
        private const val BOX_HALF_HEIGHT = 10f
        private const val LENS_RADIUS = 7f
        private const val SCREEN_COLOR = 0xff424242.toInt()
        /**
         * MainActivityTest finds the box by this exact colour. Changing it breaks that lookup.
         */
        private const val PROJECTOR_COLOR = 0xff5677fc.toInt()
        private const val LENS_COLOR = 0xff1a237e.toInt()
        /**
         * Fits an Int as written. The 0xff… colours above it exceed Int.MAX_VALUE and are Long
         * literals, hence their toInt(). Alpha 0x66 keeps the beam translucent.
         */
        private const val BEAM_COLOR = 0x66ffc107
    }
}
