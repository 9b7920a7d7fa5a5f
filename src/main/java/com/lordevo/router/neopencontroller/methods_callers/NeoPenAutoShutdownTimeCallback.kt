/*
 * Receives the auto-shutdown time, in minutes, that the pen reports after a setup request.
 */
package com.lordevo.router.neopencontroller.methods_callers

import com.lordevo.router.neopencontroller.methods_callers.base.NeoPenMethodCallback

interface NeoPenAutoShutdownTimeCallback  : NeoPenMethodCallback{
    fun onAutoShutdownTime(minute: Short)
}
