/*
 * Shared constants, including a start action string, a cancelable variant built by appending a
 * suffix to it, and a stop action string.
 */
package com.lordevo.router.constants

object BaseConstants {
        const val FOREGROUND_SERVICE = 200
        const val BASE_KEY = "BASE_KEY_PLACEHOLDER"
        const val START_FOREGROUND = "com.destiny.router.startservice"
        const val START_FOREGROUND_CANCELABLE = START_FOREGROUND + ".cancelable"
        const val STOP_FOREGROUND = "com.destiny.router.stopservice"
}
