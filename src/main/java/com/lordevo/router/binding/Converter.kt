/*
 * Casts a binding value to String; non-strings throw ClassCastException.
 */
package com.lordevo.router.binding

object Converter {
    @JvmStatic
    fun toString(any: Any): String {
        return any as String
    }
}
