/*
 * Removes every colon from a pen address. A null address gives an empty string.
 */
package com.lordevo.router.utilities

import kotlin.jvm.JvmStatic

object PenAddressFormatter {
    @JvmStatic
    fun formatPenAddress(address: String?): String {
        return if (address == null)
            ""
        else
            address.replace(":", "")
    }
}
