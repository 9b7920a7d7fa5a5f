/*
 * Contract for validators that run a check and then expose a message describing the outcome.
 */
package com.lordevo.router.validation.validators

interface DataValidator {
    fun validate(): Boolean
    fun getValidateMessage(): String?
}
