/*
 * Receives the sensitivity value the pen reports, as a Short, after a setup request.
 */
package com.lordevo.router.neopencontroller.methods_callers

import com.lordevo.router.neopencontroller.methods_callers.base.NeoPenMethodCallback

interface NeoPenSensitivityCallback : NeoPenMethodCallback{
    fun onPenSensitivity( minute: Short)
}
