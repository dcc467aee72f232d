/*
 * Text field that shows a clear icon at its right edge while it has focus and holds text, and
 * empties the text when that icon is tapped. The focus listener and the text watcher set up in
 * init both toggle the icon, and every text change, a clear included, is passed on to the listener
 * set by setOnTextChangedListener.
 */
package com.epson.htdc.config

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import com.epson.htdc.R

class AutoEditText : EditText {

    private var mClearDrawable: Drawable

    private var hasFocus = false

    private var onTextChangedListener:((editText:EditText)->Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context,attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        //获取图标
        mClearDrawable = resources.getDrawable(R.drawable.ic_clear,resources.newTheme())
        // Bounds must be set here because setCompoundDrawables draws each drawable with the bounds
        // it already has.
        mClearDrawable.setBounds(0, 0, mClearDrawable.intrinsicWidth, mClearDrawable.intrinsicHeight)
        onFocusChangeListener =
            OnFocusChangeListener { _: View?, focused: Boolean ->
                hasFocus = focused
                setDrawableVisible(focused && text.length > 0)
            }
        addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (hasFocus) setDrawableVisible(s.isNotEmpty()) }
            override fun beforeTextChanged(s: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
            override fun afterTextChanged(s: Editable) {
                onTextChangedListener?.invoke(this@AutoEditText)
            }
        })
        //默认隐藏
        setDrawableVisible(false)
    }

    /**
     * 触摸监听,点击清除图标时清空文本
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null) {
            // The hit area runs from the icon's left edge less one extra right padding up to the
            // view width, e.g. width 500, paddingRight 10 and icon width 40 give x between 440 and
            // 500.
            if (event.x > width - paddingRight * 2 - compoundDrawables[2].minimumWidth && event.x < width) {
                text.clear()
            }
        }
        return super.onTouchEvent(event)
    }


    /**
     * Keeps the left, top and bottom drawables and swaps only the right one.
     */
    private fun setDrawableVisible(visible: Boolean) {
        setCompoundDrawables(
            compoundDrawables[0], compoundDrawables[1],
            if (visible) mClearDrawable else null, compoundDrawables[3]
        )
    }

    fun setOnTextChangedListener(listener: (editText: EditText) -> Unit) {
        onTextChangedListener = listener
    }
}
