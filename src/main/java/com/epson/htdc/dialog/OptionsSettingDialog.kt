/*
 * Shows a full-window dialog with four linked numeric fields (screen size, width, height and throw
 * distance) and keeps them consistent as the user types. Every field's text-change listener routes
 * to onTextChangedCallBack, which parses the focused field, scales width, height and distance by a
 * unit factor and dispatches to one per-field handler. The size, width and height handlers derive
 * the other two dimensions from Options.screenAspectRatio, then calcThrowDistance stores them with
 * Options.setOriginal and writes the resulting distance; the distance handler goes the other way
 * through Options.setDistance. Values outside Options.len.ssMin..ssMax turn the edited field red
 * and clear the rest. onViewCreated must run first, since it fills editTexts, which the reset
 * logic reads.
 */
package com.epson.htdc.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.Toolbar
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.epson.htdc.R
import com.epson.htdc.config.AutoEditText
import com.epson.htdc.config.GL
import com.epson.htdc.config.Options
import com.epson.htdc.config.TypeUnit
import com.epson.htdc.config.display
import com.epson.htdc.config.distance
import com.epson.htdc.config.smart
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class OptionsSettingDialog : DialogFragment() {

    /**
     * Holds the four input fields in the order size, width, height, distance; filled in
     * onViewCreated and read by onResetChanged, so no handler may run before that.
     */
    private lateinit var editTexts: ArrayList<AutoEditText>
    /**
     * Called only by the submit button; as a plain field it starts null in a fragment recreated by
     * the system, and the safe call then skips it.
     */
    private var onOptionsSettingListener: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature is dropped before the layout is inflated and attached, because window
        // features can only be requested before content is set.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_options_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar's navigation icon closes the dialog without invoking the submit listener.
        view.findViewById<Toolbar>(R.id.mToolbar).setNavigationOnClickListener { dismissAllowingStateLoss() }

        // Only the height and throw-distance unit labels receive this name; typed values for
        // width, height and distance are scaled in onTextChangedCallBack.
        val unitName = GL.getUnitName(Options.unit)
        editTexts = arrayListOf(
            view.findViewById(R.id.mOptionSettingScreenSize),
            view.findViewById(R.id.mOptionSettingScreenWidth),
            view.findViewById(R.id.mOptionSettingScreenHeight),
            view.findViewById(R.id.mOptionSettingThrowDistance)
        )

        listOf<TextView>(
            view.findViewById<TextView>(R.id.mOptionSettingHeightUnit),
            view.findViewById<TextView>(R.id.mOptionSettingThrowDistanceUnit)
        ).forEach {
            it.text = unitName
        }

        // Listeners are attached before the prefill below, so the prefill's setText calls happen
        // with listeners already in place.
        editTexts.forEach {
            it.setOnTextChangedListener { _ -> onTextChangedCallBack(it) }
        }

        // Submit passes nothing to the listener; the values it needs are whatever the handlers
        // have already stored in Options.
        view.findViewById<Button>(R.id.mOptionSettingSubmit).setOnClickListener {
            onOptionsSettingListener?.invoke()
            dismissAllowingStateLoss()
        }
        // 設置螢幕尺寸範圍
        view.findViewById<TextView>(R.id.mOptionSettingScreenSizeTitle).text = getString(
            R.string.screen_size_title,
            Options.len.ssMin, Options.len.ssMax
        )

        // 文字填充與聚焦
        val throwDistance: Float
        // In ALL mode the distance field gets focus and text; in any other mode the size field
        // does. Focus is requested before setText, so if AutoEditText reports setText as a change,
        // the focused-field check in onTextChangedCallBack lets this value run the same
        // recalculation as typed input.
        when (Options.optionsUpdateType) {
            Options.UpdateType.ALL -> {
                // Prefers the first throw distance when positive, otherwise the second; for
                // example, first 0 and second 250 gives 250. A non-positive result leaves the
                // field empty.
                throwDistance = when (Options.throwDistance.first > 0.0f) {
                    true -> Options.throwDistance.first
                    else -> Options.throwDistance.second
                }
                view.findViewById<AutoEditText>(R.id.mOptionSettingThrowDistance).run {
                    requestFocus()
                    setText(if (throwDistance > 0) distance(throwDistance) else "")
                    setSelection(text.length)
                }
            }

            else -> {
                // ORIGINAL mode reads Options.original; every other non-ALL mode reads
                // Options.calculated.
                val parameter = when (Options.optionsUpdateType) {
                    Options.UpdateType.ORIGINAL -> Options.original
                    else -> Options.calculated
                }
                view.findViewById<AutoEditText>(R.id.mOptionSettingScreenSize).run {
                    requestFocus()
                    setText(if (parameter.size > 0) smart(parameter.size) else "")
                    setSelection(text.length)
                }
            }
        }

        // The requested type then moves focus to one field and puts the cursor at its end without
        // changing any text. valueOf throws on an unknown name, which newInstance avoids by
        // storing type.name.
        arguments?.let {
            it.getString(KEY)?.let { key ->
                when (OptionSettingType.valueOf(key)) {
                    OptionSettingType.SIZE -> {
                        view.findViewById<AutoEditText>(R.id.mOptionSettingScreenSize).run {
                            requestFocus()
                            setSelection(text.length)
                        }
                    }

                    OptionSettingType.WIDTH_AND_HEIGHT -> {
                        view.findViewById<AutoEditText>(R.id.mOptionSettingScreenWidth).run {
                            requestFocus()
                            setSelection(text.length)
                        }
                    }

                    OptionSettingType.THROW_DISTANCE -> {
                        view.findViewById<AutoEditText>(R.id.mOptionSettingThrowDistance).run {
                            requestFocus()
                            setSelection(text.length)
                        }
                    }

                    else -> {
                    }
                }
            }
        }
    }

    /**
     * 螢幕尺寸
     */
    private fun onScreenSizeChanged(screenSize: Float) {
        // The range check uses the rounded size, so if ssMin were 50, a typed 49.6 would pass and
        // 49.4 would fail.
        if (screenSize.roundToInt() in Options.len.ssMin..Options.len.ssMax) {
            view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenSize)
                .setTextColor(view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenSize).currentHintTextColor)
            // Width follows from the diagonal through the aspect angle. With a ratio of 0.75, atan
            // gives about 0.6435 rad and cos gives 0.8, so a size of 100 yields width 80·GL.INCH
            // and height 60·GL.INCH.
            val screenWidth = screenSize * cos(atan(Options.screenAspectRatio)) * GL.INCH
            val screenHeight = screenWidth * Options.screenAspectRatio
            view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenWidth).setText(SpannableStringBuilder(display(screenWidth)))
            view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenHeight).setText(SpannableStringBuilder(display(screenHeight)))
            calcThrowDistance(screenSize, screenWidth, screenHeight)
        } else {
            // Out of range: the edited field turns red and every other field is cleared, so no
            // stale derived values stay on screen.
            view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenSize).setTextColor(SETTING_ERROR_COLOR)
            onResetChanged(view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenSize))
        }
    }

    /**
     * 螢幕寬度
     */
    private fun onScreenWidthChanged(screenWidth: Float) {
        // Inverse of the size formula: with a ratio of 0.75, a width of 80·GL.INCH gives 80 / 0.8
        // = 100 as the size, which is then checked against the same range.
        val screenSize = screenWidth / cos(atan(Options.screenAspectRatio)) / GL.INCH
        if (screenSize.roundToInt() in Options.len.ssMin..Options.len.ssMax) {
            view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenWidth)
                .setTextColor(view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenWidth).currentHintTextColor)
            val screenHeight = screenWidth * Options.screenAspectRatio
            view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenSize).setText(SpannableStringBuilder(smart(screenSize)))
            view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenHeight).setText(SpannableStringBuilder(display(screenHeight)))
            calcThrowDistance(screenSize, screenWidth, screenHeight)
        } else {
            view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenWidth).setTextColor(SETTING_ERROR_COLOR)
            onResetChanged(view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenWidth))
        }
    }

    /**
     * 螢幕高度
     */
    private fun onScreenHeightChanged(screenHeight: Float) {
        // Height maps to size through sin of the aspect angle; with a ratio of 0.75 sin is 0.6, so
        // a height of 60·GL.INCH gives 100.
        val screenSize = screenHeight / sin(atan(Options.screenAspectRatio)) / GL.INCH
        if (screenSize.roundToInt() in Options.len.ssMin..Options.len.ssMax) {
            view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenHeight)
                .setTextColor(view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenHeight).currentHintTextColor)
            // Width is height divided by the ratio, the reverse of the width-to-height step in the
            // other handlers.
            val screenWidth = screenHeight / Options.screenAspectRatio
            //設置螢幕尺寸、螢幕寬度
            view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenSize).setText(SpannableStringBuilder(smart(screenSize)))
            view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenWidth).setText(SpannableStringBuilder(display(screenWidth)))
            calcThrowDistance(screenSize, screenWidth, screenHeight)
        } else {
            view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenHeight).setTextColor(SETTING_ERROR_COLOR)
            onResetChanged(view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenHeight))
        }
    }

    /**
     * 投影距離
     */
    private fun onThrowDistanceChanged(throwDistance: Float) {
        // Options is updated first, and the range check below reads Options.original only
        // afterwards, so these two steps must keep this order. The distance is rounded to an Int
        // before it is stored.
        Options.setDistance(throwDistance.roundToInt())
        if (Options.original.size.roundToInt() in Options.len.ssMin..Options.len.ssMax) {
            view!!.findViewById<AutoEditText>(R.id.mOptionSettingThrowDistance)
                .setTextColor(view!!.findViewById<AutoEditText>(R.id.mOptionSettingThrowDistance).currentHintTextColor)

            // Used only outside ALL mode; ALL mode shows each dimension as an "original ~
            // calculated" range instead.
            val parameter = when (Options.optionsUpdateType) {
                Options.UpdateType.ORIGINAL -> Options.original
                else -> Options.calculated
            }

            view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenSize).setText(
                SpannableStringBuilder(
                    when (Options.optionsUpdateType) {
                        Options.UpdateType.ALL -> {
                            "${display(Options.original.size)} ~ ${display(Options.calculated.size)}"
                        }

                        else -> {
                            display(parameter.size)
                        }
                    }
                )
            )

            view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenWidth).setText(
                SpannableStringBuilder(
                    when (Options.optionsUpdateType) {
                        Options.UpdateType.ALL -> {
                            "${display(Options.original.width)} ~ ${display(Options.calculated.width)}"
                        }

                        else -> {
                            display(parameter.width)
                        }
                    }
                )
            )

            view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenHeight).setText(
                SpannableStringBuilder(
                    when (Options.optionsUpdateType) {
                        Options.UpdateType.ALL -> {
                            "${display(Options.original.height)} ~ ${display(Options.calculated.height)}"
                        }

                        else -> {
                            display(parameter.height)
                        }
                    }
                )
            )
        } else {
            view!!.findViewById<AutoEditText>(R.id.mOptionSettingThrowDistance).setTextColor(SETTING_ERROR_COLOR)
            onResetChanged(view!!.findViewById<AutoEditText>(R.id.mOptionSettingThrowDistance))
        }
    }

    /**
     * 計算投影距離
     */
    private fun calcThrowDistance(screenSize: Float, screenWidth: Float, screenHeight: Float) {
        // The three dimensions are stored before Options.throwDistance is read, so the text
        // written below reflects this input.
        Options.setOriginal(screenSize, screenWidth, screenHeight)
        view!!.findViewById<AutoEditText>(R.id.mOptionSettingThrowDistance).setText(
            SpannableStringBuilder(
                when {
                    // When both distances are positive, they are shown as a range, e.g. 200 and
                    // 250 give their distance() texts joined by " ~ ". Otherwise the first is
                    // shown if positive, falling back to the second even when that is zero.
                    Options.throwDistance.first > 0.0f && Options.throwDistance.second > 0.0f -> {
                        "${distance(Options.throwDistance.first)} ~ ${distance(Options.throwDistance.second)}"
                    }
                    else -> {
                        distance(if (Options.throwDistance.first > 0.0f) Options.throwDistance.first else Options.throwDistance.second)
                    }
                }
            )
        )
    }

    /**
     * TextView 自動重設
     */
    private fun onResetChanged(editText: EditText? = null) {
        // Fields are compared by id: the given field keeps its text and every other field is
        // cleared. With null, all four are cleared.
        editTexts.filter { editText == null || it.id != editText.id }.forEach { editText ->
            editText.text.clear()
        }
    }

    override fun onStart() {
        super.onStart()
        // These window settings are applied in onStart, once the dialog window exists, so the
        // dialog fills the screen with a transparent, undimmed background.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.window?.attributes = dialog.window?.attributes?.apply { dimAmount = 0f }
        // Keeps the keyboard open for the prefilled, focused field.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        // Back dismisses without invoking the submit listener; returning true consumes the key so
        // the default dialog handling does not also run.
        dialog.setOnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    dismissAllowingStateLoss()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    fun setOptionsSettingListener(listener: (() -> Unit)): OptionsSettingDialog {
        onOptionsSettingListener = listener
        return this
    }

    /**
     * 監聽數據變化，自動觸發運算
     */
    private fun onTextChangedCallBack(editText: EditText) {
        // Only the field the user is editing drives the math; a callback for an unfocused field
        // takes the else branch, which just restores its normal color.
        if (editText.hasFocus()){
            editText.text.toString().toFloatOrNull()?.let { editTextValue ->
                // 換算英吋
                val converter = when (Options.unit == TypeUnit.INCH) {
                    true -> GL.FT
                    else -> Options.unit.value
                }

                // 比較 ID
                when (editText.id) {
                    view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenSize).id -> {
                        onScreenSizeChanged(editTextValue)
                    }
                    view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenWidth).id -> {
                        onScreenWidthChanged(editTextValue * converter)
                    }
                    view!!.findViewById<AutoEditText>(R.id.mOptionSettingScreenHeight).id -> {
                        onScreenHeightChanged(editTextValue * converter)
                    }
                    view!!.findViewById<AutoEditText>(R.id.mOptionSettingThrowDistance).id ->{
                        onThrowDistanceChanged(editTextValue * converter)
                    }
                }
            } ?: run {
                // Empty or non-numeric text, such as a lone ".", clears all four fields, including
                // the one being edited.
                onResetChanged()
            }
        } else{
            editText.setTextColor(editText.currentHintTextColor)
        }
    }

    companion object {

        private const val KEY = "key"
        /**
         * Text color for an out-of-range entry; the normal color is restored from the field's hint
         * color.
         */
        private const val SETTING_ERROR_COLOR = Color.RED

        /**
         * Stores the type's enum name under KEY; onViewCreated reads it back with valueOf to
         * choose the focused field.
         */
        fun newInstance(type: OptionSettingType) = OptionsSettingDialog().apply {
            arguments = Bundle().apply {
                putString(KEY, type.name)
            }
        }
    }
}
