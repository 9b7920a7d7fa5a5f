package com.lordevo.router.neopencontroller.helpers

/**
 * Result of PenConnectionHelper.connectToNeopen: the address of the authorised pen, or the pen
 * message type of the failure.
 */
interface NeoPenConnectedCallback {
    fun onNeopenConnected(address: String)
    fun onNeoPenConnectionFailed(messageType: Int)
}
