/*
 * Robolectric tests of the model list, which starts with the five bundled models. The toolbar
 * search, the filter tabs (category, brightness, resolution, screen size, throw distance) and
 * reset narrow or restore the list. Each tab opens the same dialog, found through dialogView under
 * "ProjectorListActivity", and its fields only take effect on submit, which also rewrites the
 * tab's label as title plus a second line with the value. Tapping a row's name hands its lenses
 * and the screen size on to the lens list, and its action button opens the info card.
 */
package com.epson.htdc

import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.epson.htdc.config.MasterDataEntity
import org.angmarch.views.NiceSpinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProjectorListActivityTest {

    private lateinit var activity: ProjectorListActivity
    private lateinit var list: RecyclerView
    private lateinit var toolbar: Toolbar

    @Before
    fun start() {
        activity = Robolectric.buildActivity(ProjectorListActivity::class.java).setup().get()
        list = activity.findViewById(R.id.mRecyclerView)
        toolbar = activity.findViewById(R.id.mToolbar)
        // idle() runs after setup so that the rows are bound before any test reads them.
        idle()
    }

    private fun models() = rows(list, R.id.mItemText)

    private fun menu(id: Int) {
        // Menu actions go through performIdentifierAction, the same path a tap on the toolbar item
        // takes.
        toolbar.menu.performIdentifierAction(id, 0)
        idle()
    }

    private fun openFilter(tab: Int) {
        activity.findViewById<View>(tab).performClick()
        idle()
    }

    private fun <T : View> filter(id: Int): T = activity.dialogView("ProjectorListActivity", id)

    private fun submitFilter() {
        filter<View>(R.id.mFilterSubmit).performClick()
        idle()
    }

    @Test
    fun startsWithEveryBundledModel() {
        assertEquals(listOf("PJ-C100", "PJ-C200", "PJ-E500", "PJ-H10", "PJ-H20"), models())
    }

    @Test
    fun searchNarrowsTheListAndCancelBringsItBack() {
        menu(R.id.menu_search)
        val box = activity.findViewById<EditText>(R.id.mSearchBox)
        assertEquals(View.VISIBLE, box.visibility)
        // Matching ignores case: "pj-h" finds PJ-H10 and PJ-H20.
        box.setText("pj-h")
        idle()
        assertEquals(listOf("PJ-H10", "PJ-H20"), models())

        // The first cancel only clears the text and brings back all five models. A second cancel
        // on the empty box hides it and shows the search item again.
        menu(R.id.menu_cancel)
        assertEquals("", box.text.toString())
        assertEquals(5, models().size)
        menu(R.id.menu_cancel)
        assertEquals(View.GONE, box.visibility)
        assertTrue(toolbar.menu.findItem(R.id.menu_search).isVisible)
    }

    @Test
    fun filterBarOpensAndClosesAgainAndAgain() {
        val bar = activity.findViewById<View>(R.id.mFilterLayout)
        // Run twice to show the bar reopens after closing, with the menu swapping its filter and
        // close items each time.
        repeat(2) {
            menu(R.id.menu_filter)
            assertEquals(View.VISIBLE, bar.visibility)
            assertTrue(toolbar.menu.findItem(R.id.menu_close).isVisible)
            submitFilter()
            menu(R.id.menu_close)
            assertEquals(View.GONE, bar.visibility)
            assertTrue(toolbar.menu.findItem(R.id.menu_filter).isVisible)
        }
    }

    @Test
    fun eachFilterTabFocusesItsField() {
        openFilter(R.id.mFilterBrightness)
        assertTrue(filter<EditText>(R.id.mFilterBrightnessMin).hasFocus())
        submitFilter()
        openFilter(R.id.mFilterScreenSize)
        assertTrue(filter<EditText>(R.id.mFilterScreenSize).hasFocus())
        // The throw-distance min field stays disabled until a screen size is set, so 100 is
        // entered before that tab is opened.
        filter<EditText>(R.id.mFilterScreenSize).setText("100")
        submitFilter()
        openFilter(R.id.mFilterThrowDistance)
        assertTrue(filter<EditText>(R.id.mFilterThrowDistanceMin).hasFocus())
        submitFilter()
        openFilter(R.id.mFilterResolution)
        // The resolution tab has no text field to focus; the dialog scrolls down to its list
        // instead.
        assertTrue(filter<NestedScrollView>(R.id.mNestedScrollView).scrollY > 0)
    }

    @Test
    fun brightnessRangeListsOnlyModelsInIt() {
        openFilter(R.id.mFilterBrightness)
        // Condition 3 is the range, the only condition that shows the max field.
        filter<NiceSpinner>(R.id.mFilterBrightnessSpinner).selectedIndex = 3
        idle()
        assertEquals(View.VISIBLE, filter<View>(R.id.mFilterBrightnessMax).visibility)
        filter<EditText>(R.id.mFilterBrightnessMin).setText("2000")
        filter<EditText>(R.id.mFilterBrightnessMax).setText("4000")
        submitFilter()
        assertEquals(listOf("PJ-C100", "PJ-H10", "PJ-H20"), models())
        assertEquals("亮度\n2000 ~ 4000lm", activity.findViewById<TextView>(R.id.mFilterBrightness).text.toString())
    }

    @Test
    fun categoryResolutionScreenSizeAndThrowDistanceNarrowTheListAndResetClearsThem() {
        openFilter(R.id.mFilterCategory)
        // Index 0 of the category list is 商教机, which keeps PJ-C100 and PJ-C200.
        tap(filter(R.id.mFilterCategoryList), 0)
        submitFilter()
        assertEquals(listOf("PJ-C100", "PJ-C200"), models())
        assertEquals("系列\n商教机", activity.findViewById<TextView>(R.id.mFilterCategory).text.toString())

        openFilter(R.id.mFilterCategory)
        // Tapping the selected category again clears it, so only the 1080p resolution applies.
        tap(filter(R.id.mFilterCategoryList), 0)
        tap(filter(R.id.mFilterResolutionList), 3)
        submitFilter()
        assertEquals(listOf("PJ-H10", "PJ-H20"), models())
        assertEquals("分辨率\n1080p", activity.findViewById<TextView>(R.id.mFilterResolution).text.toString())

        openFilter(R.id.mFilterResolution)
        // Tapping 1080p again clears it. 100" then drops only PJ-H10, whose lenses do not reach
        // that size.
        tap(filter(R.id.mFilterResolutionList), 3)
        filter<EditText>(R.id.mFilterScreenSize).setText("100")
        submitFilter()
        assertEquals(listOf("PJ-C100", "PJ-C200", "PJ-E500", "PJ-H20"), models())
        assertEquals("屏幕尺寸\n100\"", activity.findViewById<TextView>(R.id.mFilterScreenSize).text.toString())

        // at 100" PJ-E500's standard lens throws 301 to 489 cm, PJ-C100 293 to 353 cm
        openFilter(R.id.mFilterThrowDistance)
        // Condition 1 in metres keeps models whose throw range reaches at least 4.5 m. PJ-C100
        // tops out at 353 cm and drops out.
        filter<NiceSpinner>(R.id.mFilterThrowDistanceSpinner).selectedIndex = 1
        filter<NiceSpinner>(R.id.mFilterThrowDistanceUnitSpinner).selectedIndex = 1
        filter<EditText>(R.id.mFilterThrowDistanceMin).setText("4.5")
        submitFilter()
        assertEquals(listOf("PJ-C200", "PJ-E500", "PJ-H20"), models())
        assertEquals("投影距离\n≥ 4.5 m", activity.findViewById<TextView>(R.id.mFilterThrowDistance).text.toString())

        openFilter(R.id.mFilterCategory)
        // Reset clears every tab: all five models return, the size field empties and each label
        // falls back to its bare title.
        filter<View>(R.id.mFilterReset).performClick()
        idle()
        assertEquals(5, models().size)
        assertEquals("", filter<EditText>(R.id.mFilterScreenSize).text.toString())
        assertEquals("投影距离", activity.findViewById<TextView>(R.id.mFilterThrowDistance).text.toString())
    }

    @Test
    fun infoCardShowsTheModelsFigures() {
        // Row 2 of the sorted list is PJ-E500.
        list.getChildAt(2).findViewById<ImageButton>(R.id.mItemAction).performClick()
        idle()
        fun text(id: Int) = activity.dialogView<TextView>("info", id).text.toString()
        assertEquals("PJ-E500", text(R.id.mInfoTitle))
        assertEquals("工程机", text(R.id.mInfoCategory))
        assertEquals("6000 lm", text(R.id.mInfoColorBrightness))
        assertEquals("1920 × 1200", text(R.id.mInfoResolution))
        assertEquals("激光", text(R.id.mInfoLaserLightSource))
        assertEquals("支持", text(R.id.mInfoReplaceableLens))
        assertEquals("不支持", text(R.id.mInfoFingerInteraction))
        assertNotNull(activity.dialogView<ImageView>("info", R.id.mInfoImage).drawable)
    }

    @Test
    fun tappedModelHandsOnItsLensesNarrowedByTheScreenSize() {
        openFilter(R.id.mFilterScreenSize)
        filter<EditText>(R.id.mFilterScreenSize).setText("100")
        submitFilter()
        // Under a 100" filter, PJ-E500 hands on only the lenses that reach 100", dropping the
        // telephoto one, and passes the size along as "ss".
        list.getChildAt(2).findViewById<TextView>(R.id.mItemText).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(LensListActivity::class.java.name, intent.component!!.className)
        val lenses = intent.getParcelableExtra<MasterDataEntity>("extra")!!.lens.map { it.name }
        assertEquals(listOf("标准变焦镜头", "超短焦镜头 ELPLX01"), lenses)
        assertEquals(100f, intent.getFloatExtra("ss", 0f))
    }

    private fun brightness(condition: Int, min: String, max: String = "") {
        openFilter(R.id.mFilterBrightness)
        filter<NiceSpinner>(R.id.mFilterBrightnessSpinner).selectedIndex = condition
        filter<EditText>(R.id.mFilterBrightnessMin).setText(min)
        filter<EditText>(R.id.mFilterBrightnessMax).setText(max)
        submitFilter()
    }

    @Test
    fun eachBrightnessCondition() {
        // Condition 0 with 3000 leaves only PJ-H20. Condition 1 with 4200 leaves the two brighter
        // models, and condition 2 with 2500 leaves PJ-H10.
        brightness(0, "3000")
        assertEquals(listOf("PJ-H20"), models())
        brightness(1, "4200")
        assertEquals(listOf("PJ-C200", "PJ-E500"), models())
        brightness(2, "2500")
        assertEquals(listOf("PJ-H10"), models())
        assertEquals("亮度\n≤ 2500lm", activity.findViewById<TextView>(R.id.mFilterBrightness).text.toString())
        // a range whose max is not above its min is no filter
        brightness(3, "4000", "2000")
        assertEquals(5, models().size)
        assertEquals("亮度", activity.findViewById<TextView>(R.id.mFilterBrightness).text.toString())
    }

    private fun throwDistance(condition: Int, unit: Int, min: String, max: String = "") {
        openFilter(R.id.mFilterThrowDistance)
        filter<NiceSpinner>(R.id.mFilterThrowDistanceSpinner).selectedIndex = condition
        filter<NiceSpinner>(R.id.mFilterThrowDistanceUnitSpinner).selectedIndex = unit
        idle()
        // Only condition 3 shows the max field.
        assertEquals(if (condition == 3) View.VISIBLE else View.GONE, filter<View>(R.id.mFilterThrowDistanceMax).visibility)
        filter<EditText>(R.id.mFilterThrowDistanceMin).setText(min)
        filter<EditText>(R.id.mFilterThrowDistanceMax).setText(max)
        submitFilter()
    }

    @Test
    fun eachThrowDistanceConditionAtTheScreenSize() {
        openFilter(R.id.mFilterThrowDistance)
        assertTrue(!filter<EditText>(R.id.mFilterThrowDistanceMin).isEnabled)
        filter<EditText>(R.id.mFilterScreenSize).setText("100")
        submitFilter()
        // at 100": PJ-C100 293-353 cm, PJ-C200 278-452, PJ-E500 301-489 or 75 (L+D), PJ-H20 306-495
        throwDistance(0, 0, "400")
        assertEquals(listOf("PJ-C200", "PJ-E500", "PJ-H20"), models())
        // Condition 2 with 3 m keeps ranges that start at or below 300 cm. PJ-E500 passes through
        // its 75 cm L+D lens, and PJ-H20, starting at 306 cm, is dropped.
        throwDistance(2, 1, "3")
        assertEquals(listOf("PJ-C100", "PJ-C200", "PJ-E500"), models())
        assertEquals("投影距离\n≤ 3 m", activity.findViewById<TextView>(R.id.mFilterThrowDistance).text.toString())
        throwDistance(1, 2, "15")
        assertEquals(listOf("PJ-E500", "PJ-H20"), models())
        // Between 2 and 3 m keeps only the ranges that overlap 200–300 cm, which are PJ-C100 and
        // PJ-C200.
        throwDistance(3, 1, "2", "3")
        assertEquals(listOf("PJ-C100", "PJ-C200"), models())
    }
}
