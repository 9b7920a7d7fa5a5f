/*
 * Walks the models in list order and stops at the first one whose strategy returns true, storing
 * that model's message, so earlier entries take priority over later ones.
 */
package com.lordevo.router.validation.validators

import android.content.Context
import com.lordevo.router.validation.BaseAbstractValidator
import com.lordevo.router.validation.BaseValidationModel

class PriorityValidator(private val context: Context,
                        private val list: List<BaseValidationModel>
): BaseAbstractValidator() {

    override fun validateFields(): Boolean {

        for (baseValidationModel in list) {
            with(baseValidationModel) {
                if(strategy.validate(editText.text.toString())) {
                    // additionalMessage is used when present; errorMsg is looked up through
                    // context only when it is null.
                    totalValidatedMessage = additionalMessage ?: context.getString(errorMsg)
                    return true
                }
            }
        }

        // With no match, the message stays as the empty string that validate set.
        return false
    }
}
