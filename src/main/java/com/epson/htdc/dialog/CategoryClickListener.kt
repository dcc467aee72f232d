/*
 * Toggles the category filter when a row of the category list is tapped: tapping the current
 * category clears terms.category to an empty string, and tapping any other row selects it.
 */
package com.epson.htdc.dialog

import android.support.v7.widget.RecyclerView
import android.view.View
import com.epson.htdc.R
import com.epson.htdc.config.OnRecyclerItemClickListener

class CategoryClickListener(private val dialog: ProjectorFilterDialog, private val dataSource: List<String>, view: View) : OnRecyclerItemClickListener(view as RecyclerView) {

    override fun onItemClick(position: Int) {
        val terms = dialog.terms
        if (terms.category == dataSource[position]) {
            terms.category = ""
        } else {
            terms.category = dataSource[position]
        }
        // The whole range is refreshed so the previously checked row is redrawn too.
        dialog.requireView().findViewById<RecyclerView>(R.id.mFilterCategoryList).adapter!!.notifyItemRangeChanged(0, dataSource.size)
    }
}
