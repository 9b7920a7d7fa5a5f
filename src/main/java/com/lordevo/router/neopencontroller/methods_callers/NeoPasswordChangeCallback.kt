/*
 * Callback a password-change call notifies on success; failures arrive through the inherited
 * failure method.
 */
package com.lordevo.router.neopencontroller.methods_callers

import com.lordevo.router.neopencontroller.methods_callers.base.NeoPenMethodCallback

interface NeoPasswordChangeCallback: NeoPenMethodCallback {
    fun onPasswordChangeSuccess()
}
