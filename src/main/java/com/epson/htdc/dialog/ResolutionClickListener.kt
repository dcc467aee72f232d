/*
 * Toggles terms.resolution from taps on the resolution list, with DB.resolutionList as the row
 * data. Tapping the chosen resolution again clears it to an empty string.
 */
package com.epson.htdc.dialog

import android.support.v7.widget.RecyclerView
import android.view.View
import com.epson.htdc.R
import com.epson.htdc.config.DB
import com.epson.htdc.config.OnRecyclerItemClickListener

class ResolutionClickListener(private val dialog: ProjectorFilterDialog, view: View) : OnRecyclerItemClickListener(view as RecyclerView) {

    override fun onItemClick(position: Int) {
        // Read on every tap, so it follows the new object after Reset replaces dialog.terms.
        val terms = dialog.terms
        if (terms.resolution == DB.resolutionList[position]) {
            terms.resolution = ""
        } else {
            terms.resolution = DB.resolutionList[position]
        }
        dialog.requireView().findViewById<RecyclerView>(R.id.mFilterResolutionList).adapter!!.notifyItemRangeChanged(0, DB.resolutionList.size)
    }
}
