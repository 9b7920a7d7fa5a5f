/*
 * Base class for DataValidator types: validate first clears the stored message to an empty string,
 * then defers to validateFields, which may set the message that getValidateMessage returns.
 */
package com.lordevo.router.validation

import com.lordevo.router.validation.validators.DataValidator

abstract class BaseAbstractValidator: DataValidator {

    var totalValidatedMessage: String? = null

    override fun validate(): Boolean {
        totalValidatedMessage = ""
        return validateFields()
    }

    abstract fun validateFields(): Boolean

    override fun getValidateMessage(): String? {
        return totalValidatedMessage
    }
}
