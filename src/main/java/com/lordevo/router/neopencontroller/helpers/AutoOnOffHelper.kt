/*
 * Keeps the pending call between the request and the pen's answer: setUpAutoOnOff builds and
 * starts it, and onAutoPowerOnResult feeds the answer to it, forgets it and then disconnects the
 * pen.
 */
package com.lordevo.router.neopencontroller.helpers

import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.helpers.contracts.AutoOnOffContract
import com.lordevo.router.neopencontroller.methods_callers.AutoOnMethodCall
import com.lordevo.router.neopencontroller.methods_callers.NeoPenAutoOnOfCallback
import com.lordevo.router.neopencontroller.methods_callers.base.BaseNeoPenCall
import kr.neolab.sdk.pen.penmsg.PenMsg

/**
 * Sends the auto power-on setting to the pen and passes its single reply to the caller.
 */
class AutoOnOffHelper : AutoOnOffContract {

    private var autoOnPencall: BaseNeoPenCall<NeoPenAutoOnOfCallback>? = null

    override fun setUpAutoOnOff(callback: NeoPenAutoOnOfCallback, autoOn: Boolean) {
        autoOnPencall = AutoOnMethodCall(autoOn)
        autoOnPencall?.callMethod(callback)
    }

    override fun onAutoPowerOnResult(penMsg: PenMsg) {
        autoOnPencall?.let {
            it.handlePenMessage(null, penMsg)
            // Cleared so that a later result without a new request reaches no callback.
            autoOnPencall = null
        }
        // Runs even when no request was pending.
        NeoPenController.disconnectThePen()
    }
}
