/*
 * Strategy that returns true when the text holds any character from the given array; null text or
 * an empty array yields false.
 */
package com.lordevo.router.validation.common.strategy

class CharContainsValidationStrategy(private val array: CharArray) : ValidationStrategy {

    override fun validate(text: String?): Boolean {
        for (charToValidate in array) {
            if (text?.contains(charToValidate) == true) {
                return true
            }
        }

        return false
    }
}
