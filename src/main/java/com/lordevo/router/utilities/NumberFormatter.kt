/*
 * Returns the given Int, or 0 when it is null.
 */
package com.lordevo.router.utilities

import kotlin.jvm.JvmStatic

object NumberFormatter {
    @JvmStatic
    fun formatNumberValue(number: Int?): Int {
        return if (number != null) { number } else { 0 }
    }
}
