/*
 * Shows a full-screen form for the ceiling height and the floor-to-screen height, prefilled from
 * Options and labelled with the chosen unit. newInstance puts an OptionExtraSettingType name in
 * the arguments, and onViewCreated reads it to focus one field. On submit the entries are scaled
 * and written back to Options. Then the listener set through setOptionsSettingListener runs and
 * the dialog closes.
 */
package com.epson.htdc.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.epson.htdc.R
import com.epson.htdc.config.AutoEditText
import com.epson.htdc.config.GL
import com.epson.htdc.config.Options
import com.epson.htdc.config.TypeUnit
import com.epson.htdc.config.display
import kotlinx.android.synthetic.main.dialog_options_extra_setting.*

class OptionsExtraSettingDialog : DialogFragment() {

    //所有输入框
    private var editTexts: ArrayList<AutoEditText>? = null

    //监听器
    private var onOptionsExtraSettingListener: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The title bar must be dropped before the content is inflated, since window features
        // cannot be requested afterwards.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_options_extra_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val unit = GL.getUnitName(Options.unit)
        // Multiplier from the entered unit to the stored one: CM 1, M 100, and for INCH 2.54 × 12
        // = 30.48, so entries count as feet and 8 becomes 243.84.
        val unitConvert = if (Options.unit == TypeUnit.INCH) Options.unit.value * 12 else Options.unit.value

        mToolbar.setNavigationOnClickListener { dismissAllowingStateLoss() }

        editTexts = arrayListOf(mOptionExtraSettingCellingHeight, mOptionExtraSettingFloorHeight)

        arrayListOf(mOptionExtraSettingCellingHeightUnit, mOptionExtraSettingFloorHeightUnit).forEach { it.text = unit }

        mOptionExtraSettingCellingHeight.setText(Options.extraCellingHeight.display())
        mOptionExtraSettingFloorHeight.setText(Options.extraFloorToScreenHeight.display())

        mOptionExtraSettingSubmit.setOnClickListener {

            // Blank, unparsable or negative text maps to -1 and leaves the stored height
            // unchanged; zero and above are scaled by unitConvert.
            Options.extraCellingHeight = when {

                (mOptionExtraSettingCellingHeight.text.toString().toFloatOrNull() ?: -1f) < 0 -> Options.extraCellingHeight
                else -> (mOptionExtraSettingCellingHeight.text.toString().toFloatOrNull() ?: -1f) * unitConvert
            }

            Options.extraFloorToScreenHeight = when {

                (mOptionExtraSettingFloorHeight.text.toString().toFloatOrNull() ?: -1f) < 0 -> Options.extraFloorToScreenHeight
                else -> (mOptionExtraSettingFloorHeight.text.toString().toFloatOrNull() ?: -1f) * unitConvert
            }

            // Options is already updated when the listener runs, so the listener can read the new
            // heights.
            onOptionsExtraSettingListener?.invoke()
            dismissAllowingStateLoss()
        }

        //初始化焦点
        arguments?.getString(GL.ARGUMENTS_KEY)?.run {

            // valueOf throws if the argument holds a name that is not in OptionExtraSettingType; a
            // missing argument skips focusing altogether.
            when (OptionExtraSettingType.valueOf(this)) {
                OptionExtraSettingType.CELLING -> {

                    mOptionExtraSettingCellingHeight.requestFocus()
                    // Puts the cursor after the prefilled value so that typing appends to it.
                    mOptionExtraSettingCellingHeight.setSelection(mOptionExtraSettingCellingHeight.text.length)
                }

                OptionExtraSettingType.FLOOR -> {

                    mOptionExtraSettingFloorHeight.requestFocus()
                    mOptionExtraSettingFloorHeight.setSelection(mOptionExtraSettingFloorHeight.text.length)
                }

                else -> {

                }
            }

        }
    }

    override fun onStart() {
        super.onStart()
        //设置dialog全屏
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Reassigning the attributes applies the zero dim amount, so the area behind the
        // transparent background is not darkened.
        dialog.window?.attributes = dialog.window?.attributes?.apply {

            dimAmount = 0f
        }
        // Keeps the soft keyboard up while the dialog shows.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        // Back closes the dialog and returns true to consume the key; every other key returns
        // false and goes on to normal handling.
        dialog.setOnKeyListener { _, keyCode, _ ->

            if (keyCode != KeyEvent.KEYCODE_BACK) {

                false
            } else {

                this.dismissAllowingStateLoss()
                true
            }
        }
    }

    // Returns this so the call can be chained after newInstance.
    fun setOptionsSettingListener(listener: () -> Unit): OptionsExtraSettingDialog {

        this.onOptionsExtraSettingListener = listener
        return this
    }

    companion object {

        fun newInstance(type: OptionExtraSettingType): OptionsExtraSettingDialog {

            val dialog = OptionsExtraSettingDialog()
            val b = Bundle()
            // The enum name goes into the arguments, and valueOf turns it back into the enum in
            // onViewCreated.
            b.putString(GL.ARGUMENTS_KEY, type.name)
            dialog.arguments = b

            return dialog
        }
    }
}
