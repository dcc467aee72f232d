package com.epson.htdc.dialog

/**
 * Which quantity the user enters when sizing the projection.
 */
enum class OptionSettingType {

    //投射尺寸 长/宽 投距
    SIZE, WIDTH_AND_HEIGHT, THROW_DISTANCE
}
