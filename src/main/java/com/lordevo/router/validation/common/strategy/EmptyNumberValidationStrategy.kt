/*
 * Returns true for null, empty, or exactly "0" text; "00" or "0.0" return false because only an
 * exact match counts.
 */
package com.lordevo.router.validation.common.strategy

import android.text.TextUtils

class EmptyNumberValidationStrategy: ValidationStrategy {

    override fun validate(text: String?): Boolean {
        return TextUtils.isEmpty(text) || (text != null && text == EMPTY_NUMBER_VALUE)
    }

    companion object {
        private const val EMPTY_NUMBER_VALUE = "0"
    }
}
