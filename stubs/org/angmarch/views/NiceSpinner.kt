/*
 * Stand-in for the NiceSpinner of com.github.arcadefire:nice-spinner, which no registry here
 * serves: only the members ProjectorFilterDialog calls, built on android.widget.Spinner.
 */
package org.angmarch.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.Spinner

/**
 * Unlike the library's NiceSpinner, which is a TextView, this one is an android.widget.Spinner.
 */
class NiceSpinner(context: Context, attrs: AttributeSet?) : Spinner(context, attrs) {

    /** Shows these strings as the choices. */
    fun attachDataSource(list: List<String>) {
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, list)
    }

    var selectedIndex: Int
        get() = selectedItemPosition
        set(value) = setSelection(value)
}
