/*
 * Strategy that returns true when the text is null or has no characters.
 */
package com.lordevo.router.validation.common.strategy

import android.text.TextUtils

class EmptyTextValidationStrategy : ValidationStrategy {

    override fun validate(text: String?): Boolean {
        return TextUtils.isEmpty(text)
    }
}
