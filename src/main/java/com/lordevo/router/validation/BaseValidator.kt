/*
 * Contract for validators that report their result as a nullable string.
 */
package com.lordevo.router.validation

interface BaseValidator {
    fun validate(): String?
}
