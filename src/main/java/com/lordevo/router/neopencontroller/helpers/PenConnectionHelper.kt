package com.lordevo.router.neopencontroller.helpers

import com.lordevo.router.neopencontroller.NeoPenController

/**
 * Connects the pen selected by NeoPenController.penIndex. NeoPenController reports the outcome
 * to neoPenConnectedCallback: onNeopenConnected once the pen is authorised, or
 * onNeoPenConnectionFailed when the connection fails.
 */
class PenConnectionHelper {

    var neoPenConnectedCallback: NeoPenConnectedCallback? = null

    fun connectToNeopen(callback: NeoPenConnectedCallback) {
        neoPenConnectedCallback = callback
        val device = NeoPenController.bluetoothPenFinder.getCurrentDevice(NeoPenController.penIndex)
        if (device == null) {
            // No pen at this index: the index moves to the last pen, so a caller that tries the
            // next pen on failure stops here.
            NeoPenController.penIndex = NeoPenController.bluetoothPenFinder.getPairedDevices().size - 1
            callback.onNeoPenConnectionFailed(CONNECTION_FAILED)
            return
        }
        NeoPenController.connectToPen(device.address)
    }

    companion object {
        /** The pen message type of a failed connection. */
        const val CONNECTION_FAILED = 3
    }
}
