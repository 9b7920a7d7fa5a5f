/*
 * Returns true when the text is null, empty, or shorter than limitValue; with limit 3, "ab" gives
 * true and "abc" false.
 */
package com.lordevo.router.validation.common.strategy

import android.text.TextUtils

class LengthMinLimitValidator(private val limitValue: Int): ValidationStrategy {
    override fun validate(text: String?): Boolean {
        return TextUtils.isEmpty(text) || (text?.length ?: 0) < limitValue
    }
}
