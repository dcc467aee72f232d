/*
 * Draws a lens-shift range as an octagon of allowed positions and lets the user drag a box inside
 * it, reporting the shift through a three-string callback. On the first onDraw, bind reads the
 * global Options values and the laid-out width to build the shared LensShiftCheckerOptions: box
 * size, center and the eight octagon corners. output(true) then sends a zero-shift report.
 * onTouchEvent moves options.current, clamps it first to the bounding rectangle and then to the
 * octagon's diagonal edges through calc, redraws, and calls output to turn the offset from center
 * into percentages or screen units. The initial report reaches a callback only if
 * setOnShiftCallback ran before the first draw.
 */
package com.epson.htdc.config

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.epson.htdc.R
import kotlin.math.abs
import kotlin.math.roundToInt

class LensShiftCheckerView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {
    // One Paint serves every shape, and onDraw switches its style between FILL and STROKE. The
    // background rectangle relies on the style left by the previous frame, which always ends on
    // FILL.
    private val paint = Paint()
    // Scratch rectangle reused for the background, box, inner rectangle and icon destination. The
    // icon step reads its center from whichever rectangle was set just before it.
    private var drawF = RectF(0f,0f,0f,0f)
    // Source rectangle covering the whole icon bitmap, set in bind.
    private val iconF = Rect(0,0,0,0)
    // Assigned in bind, which onDraw runs before its first use of the icon.
    private lateinit var icon: Bitmap
    private val boxPath = Path()
    private val options = LensShiftCheckerOptions()
    // Offset from the box center to the finger at ACTION_DOWN. Subtracting it during ACTION_MOVE
    // keeps the grab point under the finger.
    private var downPoint = PointF(0f,0f)
    // True only when the last ACTION_DOWN fell strictly inside the box.
    private var isCanDrag = false

    // Receives the screen-size label, the horizontal shift and the vertical shift, in that order.
    private var onShiftCallback: ((String, String, String) -> Unit)? = null

    init {
        paint.isAntiAlias = true
        paint.isDither = true
        paint.strokeWidth = 2f

        // A long-clickable view makes View.onTouchEvent return true for ACTION_DOWN, and that is
        // what keeps the following ACTION_MOVE events coming to this view.
        isLongClickable = true
        downPoint = PointF(0f,0f)
    }

    // When only the width is fixed, the height is derived from it. One box column is width / (2 ×
    // lsHMax + 1), and the rows hold lsVuMax + lsVdMax + 1 boxes of height column × aspect ratio.
    // Example: width 500, lsHMax 2, aspect 0.5, lsVuMax 1 and lsVdMax 1 give a column of 100 and a
    // height of 100 × 0.5 × 3 = 150.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            val width = MeasureSpec.getSize(widthMeasureSpec).toFloat()
            val projectionLengthRatio = width / (Options.len.lsHMax * 2 + 1)
            val height = projectionLengthRatio * Options.projectorAspectRatio * (Options.len.lsVuMax + Options.len.lsVdMax + 1)
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height.toInt(), MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // options.isNull stays true until bind, so this block runs on the first draw only, when
        // the view width is known. Later size changes keep that first geometry.
        if(options.isNull){
            bind()
            output(true)
        }

        paint.color = 0xffffffee.toInt()
        drawF.set(0f, 0f, this.width.toFloat(), this.height.toFloat())
        canvas.drawRect(drawF, paint)

        paint.color = 0xffccccee.toInt()
        // The path visits the corners in list order, which bind stores clockwise. The same path is
        // filled and then stroked.
        boxPath.reset()
        for((index,item) in options.points.withIndex()){
            if(index == 0){
                boxPath.moveTo(item.x, item.y)
            }else{
                boxPath.lineTo(item.x, item.y)
            }
        }
        boxPath.close()
        canvas.drawPath(boxPath, paint)
        paint.color = 0xffaaaaaa.toInt()
        paint.style = Paint.Style.STROKE
        canvas.drawPath(boxPath, paint)

        paint.color = 0xffddddff.toInt()
        paint.style = Paint.Style.FILL
        drawF.set(options.current.x - options.boxWidth  / 2,
            options.current.y - options.boxHeight / 2,
            options.current.x + options.boxWidth / 2,
            options.current.y + options.boxHeight  / 2
        )
        canvas.drawRect(drawF, paint)
        // The inner rectangle is the box scaled by the width and height ratios from bind, drawn
        // only when a screen size is set.
        if(options.screenSize > 0f) {
            paint.color = 0xffff8000.toInt()
            paint.style = Paint.Style.FILL
            drawF.set(options.current.x - options.boxWidth * options.screenHorizontalRatio / 2,
                options.current.y - options.boxHeight * options.screenVerticalRatio / 2,
                options.current.x + options.boxWidth * options.screenHorizontalRatio / 2,
                options.current.y + options.boxHeight * options.screenVerticalRatio / 2
            )
            canvas.drawRect(drawF, paint)
        }

        // drawF is now either the inner rectangle or the box, and both are centered on
        // options.current, so the icon lands on the box center.
        paint.color = 0xff404040.toInt()
        drawF.set(
            drawF.centerX() - icon.width / 2,
            drawF.centerY() - icon.height / 2,
            drawF.centerX() + icon.width / 2,
            drawF.centerY() + icon.height / 2
        )
        canvas.drawBitmap(icon, iconF, drawF, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event matches no branch and goes straight to super.
        when(event?.action){
            MotionEvent.ACTION_DOWN -> {
                downPoint = PointF(event.x - options.current.x, event.y - options.current.y)
                // Dragging starts only from a touch inside the box: both distances to its center
                // must be under half the box size.
                isCanDrag = abs(downPoint.x) < options.boxWidth / 2
                isCanDrag = isCanDrag && abs(downPoint.y) < options.boxHeight / 2
            }
            MotionEvent.ACTION_MOVE -> {
                if(!isCanDrag) return false

                val boxWidthHalf = options.boxWidth / 2
                val boxHeightHalf = options.boxHeight / 2

                var isClamped = false
                // Proposed box center. It is first clamped to the rectangle that keeps the whole
                // box inside the drawing area.
                val current = PointF(event.x - downPoint.x, event.y - downPoint.y)
                var result = PointF(0f,0f)

                if(current.x < options.offsetX + boxWidthHalf){
                    current.x = options.offsetX + boxWidthHalf
                    isClamped = true
                }
                if(current.x > options.width - boxWidthHalf + options.offsetX) {
                    current.x = options.width - boxWidthHalf + options.offsetX
                    isClamped = true
                }
                if(current.y > options.height - boxHeightHalf + options.offsetY) {
                    current.y = options.height - boxHeightHalf + options.offsetY
                    isClamped = true
                }
                if(current.y < options.offsetY + boxHeightHalf) {
                    current.y = options.offsetY + boxHeightHalf
                    isClamped = true
                }

                //第一部分
                if(current.x > options.center.x && current.y < options.center.y){
                    // Upper-right quadrant: the box's top-right corner is tested against edge
                    // points[0]→points[1]. calc pulls the corner back onto that edge if it lies
                    // outside, and undoing the half-box offset recovers the center.
                    val line = PointF(options.points[0].x, options.points[0].y)
                    val lineTo = PointF(options.points[1].x, options.points[1].y)
                    current.offset(boxWidthHalf, -boxHeightHalf)
                    val temp = calc(line, lineTo, current)
                    if(current.x != temp.x - boxWidthHalf || current.y != temp.y + boxHeightHalf){
                        isClamped = true
                    }
                    result = PointF(temp.x - boxWidthHalf, temp.y + boxHeightHalf)
                }

                //第二部分
                else if(current.x > options.center.x && current.y > options.center.y){
                    // Lower-right quadrant, using the bottom-right corner and edge
                    // points[2]→points[3]. The two left quadrants mirror this with points 4–5 and
                    // 6–7.
                    val line = PointF(options.points[2].x, options.points[2].y)
                    val lineTo = PointF(options.points[3].x, options.points[3].y)
                    current.offset(boxWidthHalf, boxHeightHalf)
                    val temp = calc(line, lineTo, current)
                    if(current.x != temp.x - boxWidthHalf || current.y != temp.y - boxHeightHalf){
                        isClamped = true
                    }
                    result = PointF(temp.x - boxWidthHalf, temp.y - boxHeightHalf)
                }

                //第三部分
                else if(current.x < options.center.x && current.y > options.center.y){
                    val line = PointF(options.points[4].x, options.points[4].y)
                    val lineTo = PointF(options.points[5].x, options.points[5].y)
                    current.offset(-boxWidthHalf, boxHeightHalf)
                    val temp = calc(line, lineTo, current)
                    if(current.x != temp.x + boxWidthHalf || current.y != temp.y - boxHeightHalf){
                        isClamped = true
                    }
                    result = PointF(temp.x + boxWidthHalf, temp.y - boxHeightHalf)
                }

                //第四部分
                else if(current.x < options.center.x && current.y < options.center.y){
                    val line = PointF(options.points[6].x, options.points[6].y)
                    val lineTo = PointF(options.points[7].x, options.points[7].y)
                    current.offset(-boxWidthHalf, -boxHeightHalf)
                    val temp = calc(line, lineTo, current)
                    if(current.x != temp.x + boxWidthHalf || current.y != temp.y + boxHeightHalf){
                        isClamped = true
                    }
                    result = PointF(temp.x + boxWidthHalf, temp.y + boxHeightHalf)
                }else{
                    // A center lying exactly on either axis through options.center skips the
                    // diagonal check and keeps the rectangle-clamped point.
                    result.set(current)
                }

                current.set(result)
                options.current.set(current)
                invalidate()
                // After a clamp the grab offset is measured again from the new box position. When
                // the finger turns back, the box then follows at once instead of waiting for the
                // old offset.
                if(isClamped) {
                    downPoint.set(event.x - options.current.x, event.y - options.current.y)
                }
                output()
            }
            MotionEvent.ACTION_UP ->{ isCanDrag = false }
        }
        return super.onTouchEvent(event)
    }

    // With isInit it reports zero shift. Otherwise it turns the box's distance from options.center
    // into box units, where one box width or height is a shift of 100%.
    private fun output(isInit:Boolean = false){
        if(onShiftCallback != null){
            // noSet is the label sent in place of a size when no screen size is set.
            val noSet = "未设置"
            if(isInit){
                val size = "${options.screenSize.roundToInt()}\""
                // On the initial report the unit is % when there is no screen size. Otherwise it
                // is the unit name, or the inch mark when the unit is inches.
                val unitLens = (if(options.screenSize <= 0f) "%" else (if(Options.unit != TypeUnit.INCH) GL.getUnitName(Options.unit) else "\""))
                this.onShiftCallback!!.invoke(
                    if(options.screenSize <= 0f)noSet else size,
                    "0" + unitLens,
                    "0" + unitLens
                )
            }else {
                //单位
                val unitLens = if(Options.unit == TypeUnit.INCH) "" else GL.getUnitName(Options.unit)
                //算出比例
                val valueHOutput = if(isInit) 0f else
                    ((this.options.current.x - options.offsetX - (options.center.x- options.offsetX)) / this.options.boxWidth)
                // Screen y grows downward, so the sign is flipped to make an upward shift
                // positive; the padding offsets cancel. Example: boxHeight 50 with current.y 50
                // above center gives −(−50)/50 = 1, that is 100% up.
                val valueVOutput = if(isInit) 0f else
                    ((this.options.current.y - options.offsetY - (options.center.y- options.offsetY)) / this.options.boxHeight * -1)

                //输出换算值
                if(options.screenSize <= 0f){
                    // Without a screen size both shifts go out as percentages through smart. A
                    // vertical value of exactly zero is sent as a fixed 0% string.
                    this.onShiftCallback!!.invoke(
                        noSet,
                        smart(valueHOutput * 100)  + "%",
                        if(valueVOutput == 0f) "0%" else (smart(valueVOutput * 100) + "%")
                    )
                }else {
                    // With a screen size the ratios scale the screen width and height from bind. A
                    // ratio of 0.5 on a screen width of 100 reports 50 in the selected unit.
                    this.onShiftCallback!!.invoke(
                        "${this.options.screenSize.roundToInt()}\"",
                        display(this.options.screenWidth * valueHOutput) + unitLens,
                        display(this.options.screenHeight * valueVOutput) + unitLens
                    )
                }
            }
        }
    }

    //点在线的外侧时投影到线上
    private fun calc(start:PointF, end:PointF, point:PointF): PointF {
        // dx, dy is the edge direction and dox, doy is the point's offset from start. Their cross
        // product is non-negative when the point lies on the line or on the inner side of an edge
        // listed clockwise on screen, and the point is then returned unchanged.
        val dx = end.x - start.x
        val dy = end.y - start.y
        val dox = point.x - start.x
        val doy = point.y - start.y

        if(dx * doy - dox * dy >= 0)
            return point

        val dot = dox * dx + doy * dy
        val lengthSquared = dx * dx + dy * dy

        // Orthogonal projection onto the infinite line through start and end: t = dot(offset,
        // edge) / |edge|². Example: start (0,0), end (4,0), point (2,-3) gives t = 0.5 and the
        // result (2,0). A zero-length edge makes lengthSquared zero and the division non-finite.
        return PointF(start.x + dot / lengthSquared * dx, start.y + dot / lengthSquared * dy)
    }

    // Lays the geometry out in box units. The drawing width holds 2 × shiftHMax + 1 boxes and the
    // height shiftVUMax + 1 + shiftVDMax boxes, so the box at center has room for the full shift
    // in each direction.
    private fun bind(){
        icon = BitmapFactory.decodeResource(this.resources, R.mipmap.ic_move)
        iconF.set(0,0, icon.width, icon.height)
        this.options.isNull = false
        this.options.aspect = Options.projectorAspectRatio
        this.options.screenSize = Options.original.size
        this.options.screenWidth = Options.original.width
        this.options.screenHeight = Options.original.height
        this.options.screenHorizontalRatio = Options.original.width / Options.original.currentWidth
        this.options.screenVerticalRatio = Options.original.height / Options.original.currentHeight
        this.options.screenCalcSize = Options.calculated.size
        this.options.shiftHMax = Options.len.lsHMax
        this.options.shiftHMin = Options.len.lsHMin
        // Non-desktop install types swap the up and down limits, which flips the drawn range
        // vertically.
        if(Options.installType == Options.InstallType.DESKTOP){
            this.options.shiftVUMax = Options.len.lsVuMax
            this.options.shiftVUMin = Options.len.lsVuMin
            this.options.shiftVDMax = Options.len.lsVdMax
            this.options.shiftVDMin = Options.len.lsVdMin
        }else{
            this.options.shiftVUMax = Options.len.lsVdMax
            this.options.shiftVUMin = Options.len.lsVdMin
            this.options.shiftVDMax = Options.len.lsVuMax
            this.options.shiftVDMin = Options.len.lsVuMin
        }
        // shiftWidth is the half-span of the top and bottom edges as a fraction of half the width.
        // Example: shiftHMax 2 and shiftHMin 1 give 1.5 / 2.5 = 0.6, so points[0] sits at 0.8 of
        // the width, 1.5 boxes right of center. A box there can still move one box sideways.
        this.options.shiftWidth = (this.options.shiftHMin + 0.5f) / (this.options.shiftHMax + 0.5f)
        this.options.shiftHeight = (this.options.shiftVUMin + 1f + this.options.shiftVDMin) / (this.options.shiftVUMax + 1f + this.options.shiftVDMax)
        this.options.shiftHeightRatio = this.options.shiftVUMax / (this.options.shiftVUMax + this.options.shiftVDMax)
        this.options.offsetX = this.paddingLeft.toFloat()
        this.options.offsetY = this.paddingTop.toFloat()
        // The width subtracts paddingLeft on both sides.
        this.options.width = this.width - this.options.offsetX * 2
        this.options.boxWidth = this.options.width / (this.options.shiftHMax * 2 + 1f)
        this.options.boxHeight = this.options.boxWidth * this.options.aspect
        this.options.height = this.options.boxHeight * (this.options.shiftVUMax + 1f + this.options.shiftVDMax)
        // center.y leaves shiftVUMax boxes above the center box. Example: shiftVUMax 2, boxHeight
        // 10 and no padding put it at 25.
        this.options.center = PointF(this.options.width / 2 + this.options.offsetX , this.options.boxHeight * (this.options.shiftVUMax + 0.5f) + this.options.offsetY)
        // The box starts at center, the zero-shift position that the first callback reports.
        this.options.current = PointF(this.options.center.x, this.options.center.y)
        this.options.points.clear()
        // The corners run clockwise: 0 is top-right, 1 and 2 lie on the right side, 3 is
        // bottom-right, 4 is bottom-left, 5 and 6 lie on the left side, and 7 is top-left. Edges
        // 0→1, 2→3, 4→5 and 6→7 are the diagonals that onTouchEvent projects onto.
        this.options.points.add(PointF(this.options.width * (this.options.shiftWidth / 2 + 0.5f)+ this.options.offsetX, this.options.offsetY))
        // points[1] and points[2] bound the right side. A box pushed fully right can move at most
        // shiftVUMin boxes up and shiftVDMin boxes down from center.
        this.options.points.add(PointF(this.options.width+ this.options.offsetX, this.options.boxHeight * (this.options.shiftVUMax - this.options.shiftVUMin) + this.options.offsetY))
        this.options.points.add(PointF(this.options.points[1].x, this.options.boxHeight * (1 + this.options.shiftVUMax + this.options.shiftVDMin) + this.options.offsetY))
        this.options.points.add(PointF(this.options.points[0].x, this.options.height + this.options.offsetY))
        this.options.points.add(PointF(this.options.width * (0.5f - this.options.shiftWidth / 2) + this.options.offsetX, this.options.points[3].y))
        this.options.points.add(PointF(this.options.offsetX, this.options.points[2].y))
        this.options.points.add(PointF(this.options.points[5].x, this.options.points[1].y))
        this.options.points.add(PointF(this.options.points[4].x, this.options.points[0].y))
        this.options.border.clear()
        val halfWidth = this.options.boxWidth / 2f
        val halfHeight = this.options.boxHeight / 2f
        this.options.border.add(PointF(this.options.points[5].x + halfWidth, this.options.points[1].y + halfHeight))
        this.options.border.add(PointF(this.options.points[0].x - halfWidth, this.options.points[0].y + halfHeight))
        this.options.border.add(PointF(this.options.points[1].x - halfWidth, this.options.points[1].y + halfHeight))
        this.options.border.add(PointF(this.options.points[3].x - halfWidth, this.options.points[3].y - halfHeight))
    }

    // Set this before the first draw to receive the initial zero-shift report.
    fun setOnShiftCallback(callback: (String,String,String) -> Unit) {
        this.onShiftCallback = callback
    }

    // Geometry and limits shared by bind, onDraw, onTouchEvent and output. isNull stays true until
    // bind fills the fields, and positions are in view pixels that include the padding offsets.
    data class LensShiftCheckerOptions(
        var isNull:Boolean = true,
        var width:Float = 0f,
        var height:Float = 0f,
        var screenSize:Float = 0f,
        var screenWidth:Float = 0f,
        var screenHeight:Float = 0f,
        var screenHorizontalRatio:Float = 0f,
        var screenVerticalRatio:Float = 0f,
        var screenCalcSize:Float = 0f,
        var aspect:Float = 0f,
        var shiftHMax:Float = 0f,
        var shiftHMin:Float = 0f,
        var shiftVUMax:Float = 0f,
        var shiftVUMin:Float = 0f,
        var shiftVDMax:Float = 0f,
        var shiftVDMin:Float = 0f,
        var shiftWidth:Float = 0f,
        var shiftHeight:Float = 0f,
        var shiftHeightRatio: Float = 0f,
        var boxWidth:Float = 1f,
        var boxHeight:Float = 1f,
        var offsetX:Float = 0f,
        var offsetY:Float = 0f,
        var center:PointF = PointF(0f,0f),
        var current:PointF = PointF(0f,0f),
        var points:ArrayList<PointF> = ArrayList(),
        var border:ArrayList<PointF> = ArrayList(),
    )
}
