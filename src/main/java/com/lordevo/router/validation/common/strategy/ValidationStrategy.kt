/*
 * A single check on a field's text; the implementations here return true when the text meets their
 * condition.
 */
package com.lordevo.router.validation.common.strategy

interface ValidationStrategy {
    fun validate(text: String?): Boolean
}
