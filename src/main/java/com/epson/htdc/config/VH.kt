/*
 * A bare RecyclerView view holder that only wraps an item view for adapters.
 */
package com.epson.htdc.config

import android.support.v7.widget.RecyclerView
import android.view.View

class VH(itemView: View) : RecyclerView.ViewHolder(itemView)
