/*
 * Callback a password-off call notifies on success; failures arrive through the inherited failure
 * method.
 */
package com.lordevo.router.neopencontroller.methods_callers

import com.lordevo.router.neopencontroller.methods_callers.base.NeoPenMethodCallback

interface NeoPasswordOffCallback : NeoPenMethodCallback {
    fun onPasswordOffSuccess()
}
