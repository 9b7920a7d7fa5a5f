/*
 * Receives the failure of a pen call as a code, a text, or both.
 */
package com.lordevo.router.neopencontroller.methods_callers.base

interface NeoPenMethodCallback {
    fun onMethodCallFailed(message: Int? = null, messageString: String? = null)
}
