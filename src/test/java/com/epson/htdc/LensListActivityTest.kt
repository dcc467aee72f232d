/*
 * Robolectric tests of the lens list. A model with several lenses lists them, and tapping one
 * starts the calculator with a master entry that holds only that lens. A model with one lens goes
 * straight to the calculator.
 */
package com.epson.htdc

import android.support.v7.widget.RecyclerView
import com.epson.htdc.config.MasterDataEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LensListActivityTest {

    @Test
    fun severalLensesAreListedAndATappedOneOpensTheCalculatorWithIt() {
        val activity = Robolectric.buildActivity(LensListActivity::class.java, modelIntent("PJ-E500")).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.mRecyclerView)
        assertEquals(listOf("标准变焦镜头", "长焦镜头", "超短焦镜头 ELPLX01"), rows(list, R.id.mItemText))

        // Row 1 is the second listed lens, so the extra's lens list should hold just "长焦镜头".
        tap(list, 1)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf("长焦镜头"), intent.getParcelableExtra<MasterDataEntity>("extra")!!.lens.map { it.name })
    }

    @Test
    fun oneLensOpensTheCalculatorAtOnce() {
        // PJ-C100 has a single lens, so the list starts the calculator during setup without any
        // tap.
        val activity = Robolectric.buildActivity(LensListActivity::class.java, modelIntent("PJ-C100")).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // isFinishing shows the list closes itself after handing on, so no one-row list is left
        // behind the calculator.
        assertTrue(activity.isFinishing)
    }
}
