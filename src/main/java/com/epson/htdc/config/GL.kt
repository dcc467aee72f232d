/*
 * Argument keys, centimetre factors for each unit, and lookups between unit or category values and
 * their display names.
 */
package com.epson.htdc.config

object GL {
    const val ARGUMENTS_KEY = "key"
    const val ARGUMENTS_KEY_EXTRA = "extra"
    const val ARGUMENTS_KEY_SCREEN_SIZE = "ss"


    /**
     * 单位
     */
    const val FT = 30.48f
    const val INCH = 2.54f
    const val M = 100f
    const val CM = 1f

    /**
     * 常用属性
     */
    fun getUnitName(unit: TypeUnit):String{
        // TypeUnit.INCH is shown as "ft", in line with the GL.FT factor that ThrowDistance applies
        // to that unit.
        return when(unit){
            TypeUnit.CM -> "cm"
            TypeUnit.M -> "m"
            TypeUnit.INCH -> "ft"
        }
    }

    /**
     * Any value other than the two listed maps to the home category name, and getCategoryValue
     * reverses the mapping.
     */
    fun getCategoryName(value:String):String{
        return when(value){
            "commerce"->"商教机"
            "engineering"->"工程机"
            else->"家用机"
        }
    }

    fun getCategoryValue(name:String):String{
        return when(name){
            "商教机"->"commerce"
            "工程机"->"engineering"
            else->"home"
        }
    }
}
