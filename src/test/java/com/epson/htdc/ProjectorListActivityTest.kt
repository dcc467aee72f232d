package com.epson.htdc

import android.support.v7.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProjectorListActivityTest {

    @Test
    fun startsWithEveryBundledModel() {
        val activity = Robolectric.buildActivity(ProjectorListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.mRecyclerView)
        assertEquals(5, list.adapter.itemCount)
    }
}
