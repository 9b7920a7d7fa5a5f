/*
 * Receives the boolean result the pen returns for an automatic power-on request.
 */
package com.lordevo.router.neopencontroller.methods_callers

import com.lordevo.router.neopencontroller.methods_callers.base.NeoPenMethodCallback

interface NeoPenAutoOnOfCallback : NeoPenMethodCallback{
    fun onAutoOnActivated(isOn: Boolean)
}
