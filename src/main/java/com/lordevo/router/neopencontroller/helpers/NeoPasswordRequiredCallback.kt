package com.lordevo.router.neopencontroller.helpers

/**
 * Asked by PenPasscodeHelper when the pen wants its passcode; the counts are -1 when the pen's
 * message did not give them.
 */
interface NeoPasswordRequiredCallback {
    fun onPasswordInputRequired(retryCount: Int, resetCount: Int)
}
