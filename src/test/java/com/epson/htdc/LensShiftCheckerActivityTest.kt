/*
 * Robolectric tests of the lens-shift checker. The calculator hides the checker entry for a lens
 * that cannot shift. For PJ-H20 at 100", checker() drives the calculator through its size dialog
 * and takes the intent it actually starts, so the checker gets exactly what the calculator hands
 * on. The checker view turns drags of its box into shift lengths in cm, clamped to the lens's
 * limits. Each drag test draws the view once into a bitmap of its own size before sending any
 * touch.
 */
package com.epson.htdc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.epson.htdc.config.LensShiftCheckerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LensShiftCheckerActivityTest {

    @Test
    fun onlyLensesThatShiftOfferTheChecker() {
        // PJ-C100's lens has no shift, so the entry is GONE. The controller is destroyed here
        // because this test keeps no field for an @After.
        val calculator = Robolectric.buildActivity(MainActivity::class.java, modelIntent("PJ-C100")).setup()
        assertEquals(View.GONE, calculator.get().findViewById<View>(R.id.mLensShiftChecker).visibility)
        calculator.destroy()
    }

    /** The checker opened from the calculator for PJ-H20 at 100" 16:9: 221.4 × 124.5 cm; shifts 15-24 % sideways, 45-60 % up. */
    private fun checker(): LensShiftCheckerActivity {
        val calculator = Robolectric.buildActivity(MainActivity::class.java, modelIntent("PJ-H20")).setup().get()
        // The size is entered first; the checker's intent is only read after the dialog is
        // submitted.
        calculator.findViewById<View>(R.id.mOptionScreenSize).performClick()
        idle()
        calculator.dialogView<EditText>("OptionsSettingDialog", R.id.mOptionSettingScreenSize).setText("100")
        calculator.dialogView<View>("OptionsSettingDialog", R.id.mOptionSettingSubmit).performClick()
        calculator.findViewById<View>(R.id.mLensShiftChecker).performClick()
        val intent = shadowOf(calculator).nextStartedActivity
        assertEquals(LensShiftCheckerActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(LensShiftCheckerActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /**
     * Sends one ACTION_DOWN at (x, y) and one ACTION_MOVE to (toX, toY) 10 ms later, with no
     * ACTION_UP, so the shown shifts are read while the drag is still under way.
     */
    private fun drag(view: View, x: Float, y: Float, toX: Float, toY: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, toX, toY, 0))
    }

    @Test
    fun draggingTheBoxReportsShiftsClampedToTheLensLimits() {
        val activity = checker()
        val view = activity.findViewById<LensShiftCheckerView>(R.id.mLensShiftView)
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        assertEquals("100\"", text(R.id.mLensShiftScreenSize))
        assertEquals("0cm", text(R.id.mLensShiftHorizontal))

        // The drag starts at the view's centre and moves ten view sizes right and up, far past any
        // limit, so only the clamped values can appear.
        val x = view.width / 2f
        val y = view.height / 2f
        drag(view, x, y, x + 10 * view.width, y - 10 * view.height)
        // The texts end in "cm" with no space, so removing the suffix leaves a plain number. The
        // bounds below are 33.2–53.1 cm sideways (15–24 % of 221.4) and 56.0–74.7 cm up (45–60 %
        // of 124.5).
        val horizontal = text(R.id.mLensShiftHorizontal).removeSuffix("cm").toFloat()
        val vertical = text(R.id.mLensShiftVertical).removeSuffix("cm").toFloat()
        // a corner drag lands on the lens's diagonal limit, between its min and max shifts
        assertTrue(horizontal in 0.15f * 221.4f..0.24f * 221.4f)
        assertTrue(vertical in 0.45f * 124.5f..0.6f * 124.5f)
    }

    @Test
    fun theBoxStartsAtZeroShiftBelowTheTopPadding() {
        val activity = checker()
        val view = activity.findViewById<LensShiftCheckerView>(R.id.mLensShiftView)
        // The top padding is set to the whole view height, so the expected box position can only
        // be right if it is measured from the padding and not from the view's top.
        val top = view.height
        view.setPadding(0, top, 0, 0)
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        // the box is 1 / (2 × 0.24 + 1) of the width across and 16:9; at zero shift its centre
        // lies 0.6 + 0.5 boxes below the padding
        val boxHeight = view.width / 1.48f * 9 / 16
        // For example, a 480 px wide view gives a box 324.3 px wide and 182.4 px high. Its
        // zero-shift centre is then 200.6 px below the padding.
        val y = top + 1.1f * boxHeight
        // Moving up by 0.1 box heights is 0.1 of the 124.5 cm image height, or 12.45 cm, which is
        // shown rounded as "12cm".
        drag(view, view.width / 2f, y, view.width / 2f, y - 0.1f * boxHeight)
        assertEquals("12cm", activity.findViewById<TextView>(R.id.mLensShiftVertical).text.toString())
    }
}
