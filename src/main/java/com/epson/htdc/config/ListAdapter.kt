/*
 * A generic RecyclerView adapter that inflates one layout for every row and hands each row's view,
 * position and item to a caller-supplied lambda, so one class serves any item type D.
 */
package com.epson.htdc.config

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class ListAdapter<D>(private val context: Context,
                     private val layoutResId: Int,
                     private val dataSource: List<D>,
                     private val onBindView: (view: View, position: Int, item: D) -> Unit) : RecyclerView.Adapter<VH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // Passing parent with attachToRoot false applies its layout params while leaving
        // attachment to the RecyclerView.
        val itemView =  LayoutInflater.from(context).inflate(layoutResId, parent, false)
        return VH(itemView)
    }

    /**
     * Reads dataSource.size on each call.
     */
    override fun getItemCount() = dataSource.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The bound position is used both as the position passed on and as the list index.
        onBindView(holder.itemView, position, dataSource[position])
    }


}
