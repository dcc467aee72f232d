/*
 * Shows a full-screen projector filter form, seeded from a SearchTerms passed in the arguments.
 * onViewCreated fills the brightness, throw distance, screen size, category and resolution widgets
 * from terms. The two list click listeners edit terms directly, while the text fields and spinners
 * are read only when Submit calls checkSearchTerms. Screen size gates the throw-distance controls
 * through screenSizeCallback. Reset and Submit both pass terms to the listener set by
 * setFilterChangedListener, but only Submit closes the dialog.
 */
package com.epson.htdc.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.epson.htdc.Brightness
import com.epson.htdc.Condition
import com.epson.htdc.R
import com.epson.htdc.SearchTerms
import com.epson.htdc.ThrowDistance
import com.epson.htdc.config.DB
import com.epson.htdc.config.GL
import com.epson.htdc.config.ListAdapter
import com.epson.htdc.config.TypeUnit
import com.epson.htdc.config.smart
import org.angmarch.views.NiceSpinner
import kotlin.math.roundToInt

/** The dialog's view; android.support's Fragment has no requireView() of its own. */
fun Fragment.requireView(): View = view!!

class ProjectorFilterDialog : DialogFragment() {

    /**
     * Working copy of the filter. It is internal and var so the click listeners can edit it and
     * Reset can replace it. It is assigned in onViewCreated, so reading it earlier throws.
     */
    internal lateinit var terms: SearchTerms
    private var onFilterChangedListener: ((SearchTerms) -> Unit)? = null

    companion object {
        /**
         * focus is 0 for none, R.id.mFilterSystemTitle to scroll to the resolution list, or
         * otherwise the id of an EditText to focus; onStart reads it again to decide on the
         * keyboard.
         */
        fun newInstance(terms: SearchTerms, focus: Int): ProjectorFilterDialog {
            val dialog = ProjectorFilterDialog()
            val b = Bundle()
            b.putParcelable(GL.ARGUMENTS_KEY, terms)
            b.putInt(GL.ARGUMENTS_KEY_EXTRA, focus)
            dialog.arguments = b
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The no-title feature has to be requested before the dialog's content is installed, which
        // is why it is done here.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_projector_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        terms = arguments!!.getParcelable<SearchTerms>(GL.ARGUMENTS_KEY)!!
        val focus = arguments!!.getInt(GL.ARGUMENTS_KEY_EXTRA, 0)

        // Closing from the toolbar drops unsubmitted field edits without calling the listener;
        // list picks are already written to terms.
        requireView().findViewById<Toolbar>(R.id.mToolbar).setNavigationOnClickListener {
            dismissAllowingStateLoss()
        }

        //亮度

        requireView().findViewById<NiceSpinner>(R.id.mFilterBrightnessSpinner).let {
            val data = resources.getStringArray(R.array.condition).toList()
            it.attachDataSource(data)

            // The spinner index comes from the Condition ordinal, while checkSearchTerms maps 0
            // Equal, 1 Above, 2 Below, 3 Between, so the two agree only while the enum keeps that
            // order. A null brightness falls back to index 0.
            it.selectedIndex = terms.brightness?.condition?.ordinal ?: 0
            it.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // Index 3 is the range choice, the only one that needs an upper bound.
                    requireView().findViewById<EditText>(R.id.mFilterBrightnessMax).visibility = if (position == 3) View.VISIBLE else View.GONE
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            })
        }

        // Sets the initial visibility from the current index, matching what the listener does on
        // later picks.
        requireView().findViewById<EditText>(R.id.mFilterBrightnessMax).visibility = if (requireView().findViewById<NiceSpinner>(R.id.mFilterBrightnessSpinner).selectedIndex == 3) View.VISIBLE else View.GONE

        // A value of zero or less is shown as blank, and the cursor is then moved to the end of
        // the text.
        requireView().findViewById<EditText>(R.id.mFilterBrightnessMin).setText(if (terms.brightness!!.min > 0) terms.brightness!!.min.toString() else "")
        requireView().findViewById<EditText>(R.id.mFilterBrightnessMin).setSelection(requireView().findViewById<EditText>(R.id.mFilterBrightnessMin).text.length)
        requireView().findViewById<EditText>(R.id.mFilterBrightnessMax).setText(if (terms.brightness!!.max > 0) terms.brightness!!.max.toString() else "")
        requireView().findViewById<EditText>(R.id.mFilterBrightnessMax).setSelection(requireView().findViewById<EditText>(R.id.mFilterBrightnessMax).text.length)

        //投影

        requireView().findViewById<NiceSpinner>(R.id.mFilterThrowDistanceUnitSpinner).let {
            val data = resources.getStringArray(R.array.unit).toList()
            it.attachDataSource(data)
            // checkSearchTerms reads this index back as 1 M, 2 INCH and anything else CM.
            it.selectedIndex = terms.throwDistance!!.unit!!.ordinal
        }
        requireView().findViewById<NiceSpinner>(R.id.mFilterThrowDistanceSpinner).let {
            val data = resources.getStringArray(R.array.condition).toList()
            it.attachDataSource(data)
            it.selectedIndex = terms.throwDistance!!.condition!!.ordinal
            it.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMax).visibility = if (position == 3) View.VISIBLE else View.GONE
                }
                override fun onNothingSelected(parent: AdapterView<*>) {}
            })
        }

        //尺寸
        requireView().findViewById<EditText>(R.id.mFilterScreenSize).setText(if (terms.screenSize > 0) terms.screenSize.toString() else "")
        requireView().findViewById<EditText>(R.id.mFilterScreenSize).setSelection(requireView().findViewById<EditText>(R.id.mFilterScreenSize).text.length)
        requireView().findViewById<EditText>(R.id.mFilterScreenSize).addTextChangedListener(screenSizeCallback)
        // Runs the watcher once by hand so the throw-distance controls start enabled or dimmed to
        // match the prefilled size. This must come before the distance fields are filled below,
        // because a valid size makes the watcher clear them.
        screenSizeCallback.onTextChanged(requireView().findViewById<EditText>(R.id.mFilterScreenSize).text,0,0,0)

        //投影距离

        requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMax).visibility = if (requireView().findViewById<NiceSpinner>(R.id.mFilterThrowDistanceSpinner).selectedIndex == 3) View.VISIBLE else View.GONE
        // Below (index 2) stores its limit in max with min 0, so the min field shows max instead.
        // For example, Below 300 is saved as ThrowDistance(0, 300) and reappears as 300 in the min
        // field.
        requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMin).setText((if (requireView().findViewById<NiceSpinner>(R.id.mFilterThrowDistanceSpinner).selectedIndex == 2) terms.throwDistance!!.max else terms.throwDistance!!.min).let { if (it > 0) it.smart() else "" })
        requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMin).setSelection(requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMin).text.length)
        // Above stores 1000000 as max, which the under-1e6 check keeps out of the field. Below
        // already showed its value in the min field.
        requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMax).setText(if (terms.throwDistance!!.max > 0 && terms.throwDistance!!.max < 1e6 && requireView().findViewById<NiceSpinner>(R.id.mFilterThrowDistanceSpinner).selectedIndex != 2) terms.throwDistance!!.max.smart() else "")
        requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMax).setSelection(requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMax).text.length)

        //系列

        val data = resources.getStringArray(R.array.category).toMutableList()
        requireView().findViewById<RecyclerView>(R.id.mFilterCategoryList).layoutManager = LinearLayoutManager(activity)
        // Rows are rebound from terms.category, so a redraw is enough to move the check mark and
        // colour after terms changes.
        requireView().findViewById<RecyclerView>(R.id.mFilterCategoryList).adapter = ListAdapter(activity!!, R.layout.item_filter_resolution, data) { holder, position, text ->
            holder.findViewById<TextView>(R.id.mItemResolution).text = text
            holder.findViewById<TextView>(R.id.mItemResolution).setTextColor(Color.parseColor(if (text == terms.category) "#5677FC" else "#606060"))
            // setCompoundDrawables uses the drawable's own bounds, hence setBounds to its
            // intrinsic size.
            holder.findViewById<TextView>(R.id.mItemResolution).setCompoundDrawables(null,null, if (text == terms.category) context!!.getDrawable(R.drawable.ic_check)?.apply { setBounds(0,0,intrinsicWidth, intrinsicHeight) } else null,null)
        }

        requireView().findViewById<RecyclerView>(R.id.mFilterCategoryList).addOnItemTouchListener(CategoryClickListener(this, data, requireView().findViewById<RecyclerView>(R.id.mFilterCategoryList)))
        // With nested scrolling off, the list moves with the surrounding NestedScrollView instead
        // of scrolling on its own.
        requireView().findViewById<RecyclerView>(R.id.mFilterCategoryList).setNestedScrollingEnabled(false)

        //分辨率

        requireView().findViewById<RecyclerView>(R.id.mFilterResolutionList).layoutManager = LinearLayoutManager(activity)
        // Same pattern as the category list, but backed by DB.resolutionList and compared with
        // terms.resolution.
        requireView().findViewById<RecyclerView>(R.id.mFilterResolutionList).adapter = ListAdapter(activity!!, R.layout.item_filter_resolution, DB.resolutionList) { holder, position, text ->
            holder.findViewById<TextView>(R.id.mItemResolution).text = text
            holder.findViewById<TextView>(R.id.mItemResolution).setTextColor(Color.parseColor(if (text == terms.resolution) "#5677FC" else "#606060"))
            holder.findViewById<TextView>(R.id.mItemResolution).setCompoundDrawables(null,null, if (text == terms.resolution) context!!.getDrawable(R.drawable.ic_check)?.apply { setBounds(0,0,intrinsicWidth, intrinsicHeight) } else null,null)
        }
        requireView().findViewById<RecyclerView>(R.id.mFilterResolutionList).addOnItemTouchListener(ResolutionClickListener(this, requireView().findViewById<RecyclerView>(R.id.mFilterResolutionList)))
        requireView().findViewById<RecyclerView>(R.id.mFilterResolutionList).setNestedScrollingEnabled(false)

        if (focus == R.id.mFilterSystemTitle) {
            // Posted so the scroll runs after layout, when the list's top offset is known.
            requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView).post { requireView().findViewById<NestedScrollView>(R.id.mNestedScrollView).scrollTo(0,requireView().findViewById<RecyclerView>(R.id.mFilterResolutionList).top) }
        } else if (focus != 0) {
            // Any other nonzero focus is taken as an EditText id, and onStart shows the keyboard
            // for this case.
            view.findViewById<EditText>(focus).requestFocus()
        }

        // 功能

        requireView().findViewById<Button>(R.id.mFilterReset).setOnClickListener {
            val query = terms.query
            // Only the search query survives a reset; every other filter goes back to the
            // SearchTerms defaults.
            terms = SearchTerms().apply { this.query = query }
            requireView().findViewById<RecyclerView>(R.id.mFilterCategoryList).adapter!!.notifyItemRangeChanged(0, data.size)
            requireView().findViewById<RecyclerView>(R.id.mFilterResolutionList).adapter!!.notifyItemRangeChanged(0, DB.resolutionList.size)
            // Clearing the screen size field fires screenSizeCallback with empty text, which
            // disables and dims the throw-distance controls.
            arrayListOf(requireView().findViewById<EditText>(R.id.mFilterBrightnessMin),
                    requireView().findViewById<EditText>(R.id.mFilterBrightnessMax),
                    requireView().findViewById<EditText>(R.id.mFilterScreenSize),
                    requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMin),
                    requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMax)).forEach { it.text.clear() }

            onFilterChangedListener?.invoke(terms)
        }

        requireView().findViewById<TextView>(R.id.mFilterSubmit).setOnClickListener {
            checkSearchTerms()
        }
    }

    /**
     * Reads the text fields and spinners into terms, then notifies the listener and dismisses. An
     * empty or non-numeric min resets that filter to its default, and a range needs max greater
     * than min.
     */
    private fun checkSearchTerms() {
        // Parsed as a Float and then rounded, so 1500.6 becomes 1501.
        val min = requireView().findViewById<EditText>(R.id.mFilterBrightnessMin).text.toString().toFloatOrNull()?.roundToInt()
        terms.brightness = if (min == null) Brightness() else when (requireView().findViewById<NiceSpinner>(R.id.mFilterBrightnessSpinner).selectedIndex) {
            0 -> Brightness(min, condition = Condition.Equal)
            1 -> Brightness(min, condition = Condition.Above)
            2 -> Brightness(min, condition = Condition.Below)
            else -> {
                val max = requireView().findViewById<EditText>(R.id.mFilterBrightnessMax).text.toString().toFloatOrNull()
                // For example, min 1000 with max 800 fails the check and clears brightness.
                if (max != null && max > min) Brightness(min, max.roundToInt(), Condition.Between) else Brightness()
            }
        }
        // Text that is not an integer, such as 80.5, gives 0, which also discards the throw
        // distance below.
        terms.screenSize = requireView().findViewById<EditText>(R.id.mFilterScreenSize).text.toString().toIntOrNull() ?: 0
        if (terms.screenSize > 0) {
            val unit = when (requireView().findViewById<NiceSpinner>(R.id.mFilterThrowDistanceUnitSpinner).selectedIndex) {
                1 -> TypeUnit.M
                2 -> TypeUnit.INCH
                else -> TypeUnit.CM
            }
            val distanceMin = requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMin).text.toString().toFloatOrNull()
            terms.throwDistance = if (distanceMin == null) ThrowDistance() else when (requireView().findViewById<NiceSpinner>(R.id.mFilterThrowDistanceSpinner).selectedIndex) {
                0 -> ThrowDistance(distanceMin, distanceMin, Condition.Equal, unit)
                // Above is stored as the entered value up to 1000000; onViewCreated leaves a max
                // of 1e6 or more blank.
                1 -> ThrowDistance(distanceMin, 1000000f, Condition.Above, unit)
                // Below is stored as 0 up to the entered value, which is why onViewCreated reads
                // max back into the min field.
                2 -> ThrowDistance(0f, distanceMin, Condition.Below, unit)
                else -> {
                    val distanceMax = requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMax).text.toString().toFloatOrNull()
                    if (distanceMax != null && distanceMax > distanceMin) ThrowDistance(distanceMin, distanceMax, Condition.Between, unit) else ThrowDistance()
                }
            }
        } else {
            terms.throwDistance = ThrowDistance()
        }

        onFilterChangedListener?.invoke(terms)
        dismissAllowingStateLoss()
    }

    /**
     * Created with the instance, before onViewCreated registers it. It looks views up on each
     * call, so it only works while the view exists.
     */
    private val screenSizeCallback = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Any integer, including 0, enables the throw-distance controls; empty or non-numeric
            // text disables them and dims them to half opacity.
            s.toString().toIntOrNull().let {
                requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMin).isEnabled = null != it
                requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMax).isEnabled = null != it
                requireView().findViewById<NiceSpinner>(R.id.mFilterThrowDistanceSpinner).isEnabled = null != it
                requireView().findViewById<NiceSpinner>(R.id.mFilterThrowDistanceUnitSpinner).isEnabled = null != it
                if (it != null) {
                    // Each valid size change clears the distance fields, so distances entered for
                    // an earlier size are not kept.
                    requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMin).text.clear()
                    requireView().findViewById<EditText>(R.id.mFilterThrowDistanceMax).text.clear()
                    requireView().findViewById<TextView>(R.id.mFilterThrowDistanceTitle).text = "投影距离"
                    requireView().findViewById<NiceSpinner>(R.id.mFilterThrowDistanceSpinner).alpha = 1f
                    requireView().findViewById<NiceSpinner>(R.id.mFilterThrowDistanceUnitSpinner).alpha = 1f
                } else {
                    requireView().findViewById<TextView>(R.id.mFilterThrowDistanceTitle).text = "投影距离（请先设置屏幕尺寸)"
                    requireView().findViewById<NiceSpinner>(R.id.mFilterThrowDistanceSpinner).alpha = 0.5f
                    requireView().findViewById<NiceSpinner>(R.id.mFilterThrowDistanceUnitSpinner).alpha = 0.5f
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    fun setFilterChangedListener(listener: (SearchTerms) -> Unit): ProjectorFilterDialog {
        onFilterChangedListener = listener
        return this
    }

    override fun onStart() {
        super.onStart()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The keyboard is forced open only when newInstance asked to focus a text field.
        if (arguments?.getInt(GL.ARGUMENTS_KEY_EXTRA, 0) != 0 && arguments?.getInt(GL.ARGUMENTS_KEY_EXTRA, 0) != R.id.mFilterSystemTitle) {
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
        dialog.window?.let {
            it.attributes = it.attributes?.apply {
                dimAmount = 0f
            }
        }
        // Back dismisses the dialog and consumes the key; other keys fall through to default
        // handling.
        dialog.setOnKeyListener { _, keyCode, _ ->
            return@setOnKeyListener when(keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    dismissAllowingStateLoss()
                    true }
                else -> false
            }
        }
    }
}
