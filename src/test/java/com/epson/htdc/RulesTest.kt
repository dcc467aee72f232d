/*
 * Robolectric tests of the shared calculation state. They cover DB loading, ScreenParameter
 * fitting an image of the projector's ratio into a screen, Options.setDistance choosing which
 * sizes a lens gives, unit display, and Parcelable round trips. Options is a single shared object,
 * so reset() calls Options.destroy() after each test to keep values from reaching the next one.
 * Tests that read DB call DB.init first.
 */
package com.epson.htdc

import android.os.Parcel
import android.os.Parcelable
import com.epson.htdc.config.DB
import com.epson.htdc.config.MasterDataEntity
import com.epson.htdc.config.Options
import com.epson.htdc.config.ScreenParameter
import com.epson.htdc.config.TypeUnit
import com.epson.htdc.config.cmToInch
import com.epson.htdc.config.display
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @After
    fun reset() = Options.destroy()

    /**
     * Throws when the model is not listed, or when findMasterData returns null.
     */
    private fun master(model: String): MasterDataEntity = DB.findMasterData(DB.modelTableList.first { it.model == model })!!

    @Test
    fun dbMergesDeviceRowsAndListsResolutions() {
        DB.init(RuntimeEnvironment.getApplication())
        val model = DB.modelTableList.first { it.model == "PJ-E500" }
        assertEquals(6000, model.brightness)
        assertEquals("engineering", model.category)
        assertEquals("PJE500_WUXGA1", model.data)
        assertEquals(true, model.laserLightSource)
        assertEquals(listOf("XGA", "WXGA", "WUXGA", "1080p"), DB.resolutionList)
        assertEquals(3, master("PJ-E500").lens.size)
    }

    @Test
    fun screenFitsTheImageByTheSideThatLimitsIt() {
        // Ratios are height over width: 0.5625 is 16:9, 0.75 is 4:3 and 0.5 is 2:1.
        Options.projectorAspectRatio = 0.5625f
        val screen = ScreenParameter()
        // a 4:3 screen is taller: the image takes its height
        Options.screenAspectRatio = 0.75f
        screen.setOriginal(100f, 203.2f, 152.4f)
        // 152.4 / 0.5625 gives 270.93 cm wide. The diagonal is √(270.93² + 152.4²) = 310.9 cm,
        // which is 122.4".
        assertEquals(152.4f, screen.currentHeight, 0.01f)
        assertEquals(270.93f, screen.currentWidth, 0.01f)
        assertEquals(122.4f, screen.currentSize, 0.1f)
        // a 2:1 screen is wider: the image takes its width
        Options.screenAspectRatio = 0.5f
        screen.setOriginal(100f, 227.2f, 113.6f)
        // The width is kept and the height becomes 227.2 × 0.5625 = 127.8 cm.
        assertEquals(227.2f, screen.currentWidth, 0.01f)
        assertEquals(127.8f, screen.currentHeight, 0.01f)
        // the same ratio: the image is the screen
        Options.screenAspectRatio = 0.5625f
        screen.setOriginal(100f, 221.4f, 124.5f)
        assertEquals(100f, screen.currentSize)
        // and back from an image of 100": the 4:3 screen around it
        Options.screenAspectRatio = 0.75f
        screen.setCurrent(100f)
        // The 100" 16:9 image is 124.5 cm high. The 4:3 screen around it is 166 × 124.5 cm, with a
        // 207.5 cm diagonal, or 81.7".
        assertEquals(screen.currentHeight, screen.height, 0.01f)
        assertEquals(81.7f, screen.size, 0.1f)
    }

    @Test
    fun throwDistanceGivesTheSizesItsLensReaches() {
        DB.init(RuntimeEnvironment.getApplication())
        Options.projectorAspectRatio = 0.5625f
        Options.screenAspectRatio = 0.5625f
        Options.len = master("PJ-H20").lens[0]
        // At 400 cm the zoom's two ends give 130.3" and 81", so both sizes are updated (ALL).
        Options.setDistance(400)
        assertEquals(Options.UpdateType.ALL, Options.optionsUpdateType)
        assertEquals(130.3f, Options.original.size, 0.1f)
        assertEquals(81f, Options.calculated.size, 0.1f)
        // a fixed lens has no tele end
        Options.len = master("PJ-E500").lens[2]
        Options.setDistance(100)
        // Only the original size changes for the fixed lens.
        assertEquals(Options.UpdateType.ORIGINAL, Options.optionsUpdateType)
        // a lens with a tele end only
        Options.len = Options.len.copy(wideA = 0f, teleA = 2f)
        Options.setDistance(100)
        assertEquals(Options.UpdateType.CALCULATED, Options.optionsUpdateType)
        // With only a tele end, 100 cm gives a calculated size of 50".
        assertEquals(50f, Options.calculated.currentSize)
        // no size at all keeps the last type
        Options.setDistance(-10)
        assertEquals(Options.UpdateType.CALCULATED, Options.optionsUpdateType)
    }

    @Test
    fun lengthsShowInTheChosenUnit() {
        // The default unit rounds to whole cm, and the extension form gives the same result.
        assertEquals("222", display(221.6f))
        assertEquals("222", 221.6f.display())
        Options.isFlexCellingType = true
        // Flex-ceiling mode keeps one decimal in cm.
        assertEquals("221.6", display(221.6f))
        Options.unit = TypeUnit.M
        assertEquals("2.22", display(221.6f))
        Options.unit = TypeUnit.INCH
        // 221.6 cm is 87.24 in, shown as 7 ft 3.2 in. 30 cm is 11.81 in, shown as 11.8".
        assertEquals("7' 3.2\"", display(221.6f))
        assertEquals("11.8\"", cmToInch(30f))
    }

    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // The position is reset to 0 so the creator reads from the start, and the parcel is
        // recycled once the copy is built.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun parcelsCarryEverythingTheScreensHandOn() {
        DB.init(RuntimeEnvironment.getApplication())
        val terms = SearchTerms("pj", "商教机", Brightness(2000, 4000, Condition.Between), "1080p", 100,
                ThrowDistance(2f, 3f, Condition.Between, TypeUnit.M), 1f)
        // Every field, including the nested Brightness and ThrowDistance, must come back equal.
        assertEquals(terms, roundTrip(terms, SearchTerms.CREATOR))
        // A null condition must come back as null, not as a default Condition.
        assertNull(roundTrip(Brightness(1, 2, null), Brightness.CREATOR).condition)
        assertEquals(master("PJ-E500"), roundTrip(master("PJ-E500"), MasterDataEntity.CREATOR))
        val model = DB.modelTableList.first { it.model == "PJ-C200" }
        assertEquals(model, roundTrip(model, com.epson.htdc.config.ModelTableEntity.CREATOR))
    }
}
