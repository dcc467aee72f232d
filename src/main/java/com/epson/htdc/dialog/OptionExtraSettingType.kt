/*
 * Names which height field the extra settings dialog focuses when it opens.
 */
package com.epson.htdc.dialog

enum class OptionExtraSettingType {

    CELLING,
    FLOOR
}
