package com.epson.htdc.config

import java.text.DecimalFormat

/**
 * 输出有效的 . 不显示0, isDouble 时保留两位 有效
 */
fun Float.smart(isDouble: Boolean = false): String {
    // Trailing zeros are dropped. Example: 2.50 with isDouble gives "2.5", and 3.0 gives "3".
    return DecimalFormat(if (isDouble) "#.##" else "#.#").format(this)
}

/** The plain form of [Float.smart], the same function for `smart(x)` callers. */
@JvmName("smartOf")
fun smart(value: Float, isDouble: Boolean = false): String = value.smart(isDouble)
