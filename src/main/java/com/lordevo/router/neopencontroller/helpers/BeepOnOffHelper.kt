/*
 * Starts a beep-setting call in setUpBeepOn and keeps it until onBeepOnPowerOnResult, which hands
 * the pen's message to it, forgets it and then disconnects the pen.
 */
package com.lordevo.router.neopencontroller.helpers

import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.helpers.contracts.BeepOnOffContract
import com.lordevo.router.neopencontroller.methods_callers.BeepOnOffMethodCall
import com.lordevo.router.neopencontroller.methods_callers.NeoPenBeepOnOffCallback
import com.lordevo.router.neopencontroller.methods_callers.base.BaseNeoPenCall
import kr.neolab.sdk.pen.penmsg.PenMsg

/**
 * Sends the beep setting to the pen and passes its single reply to the caller.
 */
class BeepOnOffHelper : BeepOnOffContract {

    private var beepOnPencall: BaseNeoPenCall<NeoPenBeepOnOffCallback>? = null

    override fun setUpBeepOn(callback: NeoPenBeepOnOffCallback, autoOn: Boolean) {
        beepOnPencall = BeepOnOffMethodCall(autoOn)
        beepOnPencall?.callMethod(callback)
    }

    /**
     * Only the first result after a request reaches the callback, because the field is cleared
     * inside the let.
     */
    override fun onBeepOnPowerOnResult(penMsg: PenMsg) {
        beepOnPencall?.let {
            it.handlePenMessage(null, penMsg)
            beepOnPencall = null
        }
        // Disconnects even when no call was pending.
        NeoPenController.disconnectThePen()
    }
}
