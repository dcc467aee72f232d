package com.epson.htdc

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.epson.htdc.config.Options
import com.epson.htdc.config.ProjectorView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Assigned only by start(). Every test must call start() first, or destroy() fails on an
     * uninitialised lateinit property.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    private fun start(intent: Intent): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return activity
    }

    @After
    fun destroy() = controller.destroy().let { }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** Opens the settings dialog from [row], types [value] into [field] and submits it. */
    private fun enter(row: Int, field: Int, value: String) {
        click(row)
        // The field takes focus before its text is set, as it would when a user types into it.
        activity.dialogView<EditText>("OptionsSettingDialog", field).apply { requestFocus(); setText(value) }
        activity.dialogView<View>("OptionsSettingDialog", R.id.mOptionSettingSubmit).performClick()
        idle()
    }

    /**
     * Null when the background is not a plain ColorDrawable, so a colour assertion on it fails
     * rather than throwing.
     */
    private fun background(id: Int) = (activity.findViewById<View>(id).background as? ColorDrawable)?.color

    @Test
    fun screenSizeGivesTheResultsAndAspectRatioUnitChangeThem() {
        start(modelIntent("PJ-H20"))
        enter(R.id.mOptionScreenSize, R.id.mOptionSettingScreenSize, "100")
        assertEquals("100\"", text(R.id.mOptionScreenSize))
        // A 100" 16:9 image is 221.4 × 124.5 cm, shown rounded to whole cm in the default unit.
        assertEquals("221 × 125 cm", text(R.id.mOptionScreenWidthAndHeight))
        assertEquals("1086 lx", text(R.id.mIllumination))
        assertEquals("306 ~ 495 cm", text(R.id.mThrowDistance))
        assertEquals("0 cm", text(R.id.mDistanceOffset))

        // Child 2 of the ratio group gives a 4:3 screen: 100" becomes 203.2 × 152.4 cm, shown as
        // 203 × 152.
        activity.findViewById<RadioGroup>(R.id.mScreenAspectRatioGroup).getChildAt(2).performClick()
        assertEquals("203 × 152 cm", text(R.id.mOptionScreenWidthAndHeight))
        // Child 1 of the unit group switches to metres, shown with two decimals.
        activity.findViewById<RadioGroup>(R.id.mUnitGroup).getChildAt(1).performClick()
        assertEquals("2.03 × 1.52 m", text(R.id.mOptionScreenWidthAndHeight))
    }

    @Test
    fun widthOrThrowDistanceFillTheOtherFields() {
        start(modelIntent("PJ-H20"))
        // 221.4 cm is the width of a 100" 16:9 image, so the size field comes back as 100".
        enter(R.id.mOptionScreenWidthAndHeight, R.id.mOptionSettingScreenWidth, "221.4")
        assertEquals("100\"", text(R.id.mOptionScreenSize))

        click(R.id.mThrowDistance)
        activity.dialogView<EditText>("OptionsSettingDialog", R.id.mOptionSettingThrowDistance).setText("400")
        // Typing a distance fills the size field at once, before submit. It shows the largest and
        // smallest sizes the zoom reaches at 400 cm.
        assertEquals("130 ~ 81", activity.dialogView<EditText>("OptionsSettingDialog", R.id.mOptionSettingScreenSize).text.toString())
        activity.dialogView<View>("OptionsSettingDialog", R.id.mOptionSettingSubmit).performClick()
        idle()
        // Sizes with a fraction keep one decimal, and whole ones drop it.
        assertEquals("130.3\" ~ 81\"", text(R.id.mOptionScreenSize))
        assertEquals("400 cm", text(R.id.mThrowDistance))
    }

    @Test
    fun presetScreenSizeFromTheListIsShown() {
        // "ss" carries the screen size preset from the model list into the size dialog.
        start(modelIntent("PJ-C200").putExtra("ss", 120f))
        click(R.id.mOptionScreenSize)
        assertEquals("120", activity.dialogView<EditText>("OptionsSettingDialog", R.id.mOptionSettingScreenSize).text.toString())
    }

    /** Types [celling] and [floor] into the room-information dialog and submits it. */
    private fun room(celling: String, floor: String) {
        click(R.id.mExtraOptionsCellingHeight)
        activity.dialogView<EditText>("OptionsExtraSettingDialog", R.id.mOptionExtraSettingCellingHeight).setText(celling)
        activity.dialogView<EditText>("OptionsExtraSettingDialog", R.id.mOptionExtraSettingFloorHeight).setText(floor)
        activity.dialogView<View>("OptionsExtraSettingDialog", R.id.mOptionExtraSettingSubmit).performClick()
        idle()
    }

    @Test
    fun roomInformationMeasuresFromFloorOrCeilingAndWarns() {
        start(modelIntent("PJ-H20"))
        click(R.id.mExtraOptionsButton)
        // With no screen size set, the extra-options button leaves the layout hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mExtraOptionsLayout).visibility)
        enter(R.id.mOptionScreenSize, R.id.mOptionSettingScreenSize, "100")
        click(R.id.mExtraOptionsButton)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mExtraOptionsLayout).visibility)

        click(R.id.mUseRoomInformationSwitch)
        assertTrue(activity.findViewById<View>(R.id.mExtraOptionsCellingHeight).isEnabled)
        // Turning room information on measures the lens from the floor by default, which gives 50
        // cm here.
        assertEquals("镜头距地面", text(R.id.mDistanceOffsetTitle))
        assertEquals("50 cm", text(R.id.mDistanceOffset))

        // A 150 cm ceiling with a 40 cm floor height marks the size row red. After the switch to
        // ceiling mounting, the offset row turns yellow.
        room("150", "40")
        assertEquals("150 cm", text(R.id.mExtraOptionsCellingHeight))
        assertEquals(Color.RED, background(R.id.mOptionScreenWidthAndHeight))
        click(R.id.mInstallationTypeCelling)
        assertEquals("镜头距天花板", text(R.id.mDistanceOffsetTitle))
        assertEquals("-15 cm", text(R.id.mDistanceOffset))
        assertEquals(Color.YELLOW, background(R.id.mDistanceOffset))

        // A 300 cm ceiling clears both warnings back to transparent.
        room("300", "40")
        assertEquals(Color.TRANSPARENT, background(R.id.mOptionScreenWidthAndHeight))
        assertEquals(Color.TRANSPARENT, background(R.id.mDistanceOffset))

        // Back closes the open extra-options layout.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mExtraOptionsLayout).visibility)
    }

    @Test
    fun flexCeilingLensTakesTheSettingPlate() {
        start(modelIntent("PJ-E500", 2))
        // This lens labels the distance as L+D, cannot be mounted on a desktop and offers the
        // setting-plate switch.
        assertEquals("投影距离(L+D)", text(R.id.mThrowDistanceTitle))
        assertFalse(activity.findViewById<View>(R.id.mInstallationTypeDesktop).isEnabled)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mUseSettingPlateSwitchLayout).visibility)
        enter(R.id.mOptionScreenSize, R.id.mOptionSettingScreenSize, "100")
        val without = text(R.id.mDistanceOffset)
        click(R.id.mExtraOptionsButton)
        click(R.id.mUseSettingPlateSwitch)
        // The plate takes 12.5 cm off the offset. The 0.06 tolerance allows for both texts being
        // rounded to one decimal, as flex-ceiling lenses are shown.
        assertEquals(without.removeSuffix(" cm").toFloat() - 12.5f, text(R.id.mDistanceOffset).removeSuffix(" cm").toFloat(), 0.06f)
    }

    /** Where the diagram draws the projector box: the centre y of the rectangle in its colour. */
    private fun projectorY(): Float {
        var y = Float.NaN
        // A 1 × 1 bitmap is enough because drawRect is overridden to record instead of paint.
        activity.findViewById<ProjectorView>(R.id.mProjectorView).draw(object : Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
                // 0xff5677fc is ProjectorView's box colour, so only the projector rectangle sets
                // y. If it is never drawn, y stays NaN and the comparison below fails.
                if (paint.color == 0xff5677fc.toInt()) y = (top + bottom) / 2
            }
        })
        return y
    }

    @Test
    fun diagramFollowsTheInstallationType() {
        start(modelIntent("PJ-H20"))
        val desktop = projectorY()
        click(R.id.mInstallationTypeCelling)
        // Canvas y grows downward, so ceiling mounting draws the box higher up.
        assertTrue(projectorY() < desktop)
    }

    @Test
    fun sizeOutsideTheLensRangeIsRefused() {
        start(modelIntent("PJ-H20"))
        click(R.id.mOptionScreenSize)
        val size = activity.dialogView<EditText>("OptionsSettingDialog", R.id.mOptionSettingScreenSize)
        // 100 first fills width and distance. 500 lies outside the lens range, so the size turns
        // red and the other two fields are emptied.
        size.setText("100")
        size.setText("500")
        assertEquals(Color.RED, size.currentTextColor)
        assertEquals("", activity.dialogView<EditText>("OptionsSettingDialog", R.id.mOptionSettingScreenWidth).text.toString())
        assertEquals("", activity.dialogView<EditText>("OptionsSettingDialog", R.id.mOptionSettingThrowDistance).text.toString())
    }

    @Test
    fun invalidRoomHeightsKeepTheLastOnes() {
        start(modelIntent("PJ-H20"))
        enter(R.id.mOptionScreenSize, R.id.mOptionSettingScreenSize, "100")
        click(R.id.mExtraOptionsButton)
        click(R.id.mUseRoomInformationSwitch)
        // Clicking the radio by its id switches to metres, so the room dialog's values are read in
        // metres.
        click(R.id.mUnitGroup.let { activity.findViewById<RadioGroup>(it).getChildAt(1).id })
        // The 2.8 m ceiling is accepted, but the negative floor height is not. The non-number and
        // blank inputs that follow leave the ceiling at 2.8 m and floor-to-screen at 0.5 m.
        room("2.8", "-1")
        assertEquals("2.8 m", text(R.id.mExtraOptionsCellingHeight))
        room("abc", "")
        assertEquals("2.8 m", text(R.id.mExtraOptionsCellingHeight))
        assertEquals("0.5 m", text(R.id.mExtraOptionsFloorToScreenHeight))
    }
}
