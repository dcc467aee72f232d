package com.epson.htdc

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.epson.htdc.config.DB
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper's due work: posted runnables, fragment transactions, layout passes. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/** A finger's tap on the row at [position] of a RecyclerView that is laid out. */
fun tap(list: RecyclerView, position: Int) {
    // The !! fails the test if no row is laid out at this position, for example before idle() has
    // run or when the row is scrolled off.
    val row = list.findViewHolderForAdapterPosition(position)!!.itemView
    val time = SystemClock.uptimeMillis()
    val x = row.left + row.width / 2f
    val y = row.top + row.height / 2f
    // The row's left and top are in the list's coordinates, so the events go to the list. The up
    // comes 10 ms after the down, which keeps it a tap.
    list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0))
    idle()
}

/** The texts of a laid-out list's rows, each read from the row's view [id]. */
fun rows(list: RecyclerView, id: Int): List<String> =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

/**
 * Throws if no fragment has this tag or its view is not yet created.
 */
fun <T : View> FragmentActivity.dialogView(tag: String, id: Int): T =
        supportFragmentManager.findFragmentByTag(tag)!!.view!!.findViewById(id)

/** What the projector list hands on when a model is tapped: the model and its master data. */
fun modelIntent(model: String, vararg lens: Int): Intent {
    DB.init(RuntimeEnvironment.getApplication())
    val table = DB.modelTableList.first { it.model == model }
    // The lens numbers are indices into the master's lens list: 0, 2 keeps the first and third
    // lenses, and none keeps them all.
    val master = DB.findMasterData(table)!!
    return Intent().putExtra("key", table)
            .putExtra("extra", if (lens.isEmpty()) master else master.copy(lens = lens.map { master.lens[it] }.toMutableList()))
}
