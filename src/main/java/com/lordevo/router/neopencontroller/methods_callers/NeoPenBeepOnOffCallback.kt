/*
 * Receives the boolean result the pen returns for a beep on/off request.
 */
package com.lordevo.router.neopencontroller.methods_callers

import com.lordevo.router.neopencontroller.methods_callers.base.NeoPenMethodCallback

interface NeoPenBeepOnOffCallback : NeoPenMethodCallback{
    fun onBeepOnActivated(isOn: Boolean)
}
