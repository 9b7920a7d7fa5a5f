/*
 * Pairs an input field with the strategy that checks its text, a string resource id for the error,
 * and an optional message that replaces it.
 */
package com.lordevo.router.validation

import android.widget.EditText
import com.lordevo.router.validation.common.strategy.ValidationStrategy

data class BaseValidationModel(var editText: EditText,
                               var strategy: ValidationStrategy,
                               var errorMsg: Int,
                               var additionalMessage: String? = null)
