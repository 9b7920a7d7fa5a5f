/*
 * Default pen values, held as compile-time constants so any code can read them without an
 * instance.
 */
package com.lordevo.router.neopencontroller

/**
 * Default pen values
 */

object PenConstants {
    const val DEFAULT_POWEROFF_TIME: Int = 60
    const val DEFAULT_BATTERY_LEVEL: Int = 100
    const val DEFAULT_MEMORY: Int = 0
    /**
     * Equals the length of the default password string.
     */
    const val PASSWORD_LENGTH: Int = 4
    const val DEFAULT_PASSWORD: String = "0000"
    const val UNSUPPORTED_PASSWORD: String = "0000"
}
