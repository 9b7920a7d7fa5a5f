/*
 * Shared numbers: a -1 marker for undefined values and milliseconds per second.
 */
package com.lordevo.router.constants

object NumberConstants {
        const val UNDEFINED_VALUE = -1
        const val MILLS_IN_SECOND = 1000
}
