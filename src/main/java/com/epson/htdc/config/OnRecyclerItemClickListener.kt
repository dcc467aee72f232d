/*
 * Turns single taps on a RecyclerView into item-position callbacks for subclasses. Every touch
 * event is fed to a GestureDetectorCompat, whether or not the RecyclerView intercepts it. On a
 * tap-up the inner listener finds the child under the point and passes its adapter position to
 * onItemClick. Intercepting returns false, so scrolling and child views still get their events.
 */
package com.epson.htdc.config

import android.support.v4.view.GestureDetectorCompat
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent

abstract class OnRecyclerItemClickListener(val rv: RecyclerView) : RecyclerView.OnItemTouchListener {

    private var gestureDetector: GestureDetectorCompat =
        GestureDetectorCompat(rv.context, ItemTouchHelperGestureListener())

    inner class ItemTouchHelperGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            e?.apply {
                // A tap on empty space finds no child and calls nothing. adapterPosition can be
                // RecyclerView.NO_POSITION (-1) while the layout has pending updates, so
                // onItemClick may receive -1.
                this@OnRecyclerItemClickListener.rv.findChildViewUnder(this.x, this.y)?.run {
                    onItemClick(this@OnRecyclerItemClickListener.rv.getChildViewHolder(this).adapterPosition)
                }
            }
            return true
        }
    }

    abstract fun onItemClick(position: Int)

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(e)
        // The detector only watches the event; returning false leaves it to the RecyclerView's
        // normal handling.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        gestureDetector.onTouchEvent(e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

}
