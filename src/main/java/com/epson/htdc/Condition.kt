/*
 * The ways a filter compares an item's value with its min and max.
 */
package com.epson.htdc

enum class Condition {
    Equal,
    Above,
    Below,
    Between
}
