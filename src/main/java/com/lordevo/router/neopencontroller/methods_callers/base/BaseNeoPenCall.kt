/*
 * Runs a pen operation and connects to a pen first when none is connected. callMethod stores the
 * caller's callback, then either calls the subclass's callNeoPenMethod at once or goes through
 * connectToNeoPen. On a failed connection, connectToNeoPen steps the shared penIndex on
 * NeoPenController forward and retries, or resets it and reports the failure. Subclasses supply
 * callNeoPenMethod and handlePenMessage.
 */
package com.lordevo.router.neopencontroller.methods_callers.base

import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.helpers.NeoPenConnectedCallback

import kr.neolab.sdk.pen.penmsg.PenMsg

abstract class BaseNeoPenCall<T : NeoPenMethodCallback> {

    /**
     * Replaced on every callMethod, so subclasses and the failure path report to the latest
     * caller.
     */
    protected var callback: T? = null
    protected var neoPenController =
            NeoPenController

    fun callMethod(callback: T?) {
        this.callback = callback

        // A connected device skips the connection step entirely.
        if (neoPenController.penController.connectedDevice != null) {
            callNeoPenMethod()
        } else {
            connectToNeoPen()
        }
    }

    // Tries the known pens one by one until a connection succeeds or the last one fails
    private fun connectToNeoPen() {
        neoPenController.penConnectionHelper.connectToNeopen(object : NeoPenConnectedCallback {
            override fun onNeopenConnected(address: String) {
                // Clears the helper's listener before running the method, so the helper no longer
                // holds this listener.
                neoPenController.penConnectionHelper.neoPenConnectedCallback = null
                callNeoPenMethod()
            }

            override fun onNeoPenConnectionFailed(messageType: Int) {
                if (neoPenController.isLastDeviceIndexSelected()) {
                    // After the last pen fails, the index goes back to the first pen, so the next
                    // callMethod starts the search over.
                    neoPenController.penIndex = 0
                    neoPenController.penConnectionHelper.neoPenConnectedCallback = null
                    callback?.onMethodCallFailed(messageType)
                } else {
                    neoPenController.penIndex++
                    connectToNeoPen()
                }
            }
        })
    }

    protected abstract fun callNeoPenMethod()

    abstract fun handlePenMessage(address: String?, penMsg: PenMsg)

}
