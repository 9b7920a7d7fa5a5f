/*
 * Holds the pending call from setUpAutoShutdownTime until onAutShutdownTimeResult arrives; the
 * result goes to that call once, the call is dropped, and the pen is then disconnected.
 */
package com.lordevo.router.neopencontroller.helpers

import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.helpers.contracts.AutoShutdownTimeContract
import com.lordevo.router.neopencontroller.methods_callers.AutoShutdownTimeMethodCall
import com.lordevo.router.neopencontroller.methods_callers.NeoPenAutoShutdownTimeCallback
import com.lordevo.router.neopencontroller.methods_callers.base.BaseNeoPenCall
import kr.neolab.sdk.pen.penmsg.PenMsg

/**
 * Sends the auto shutdown time (minutes) to the pen and passes its single reply to the caller.
 */
class AutoShutdownTimeHelper : AutoShutdownTimeContract {

    private var autoShutdownTimePencall: BaseNeoPenCall<NeoPenAutoShutdownTimeCallback>? = null

    /**
     * A new request replaces any call still pending, whose callback then gets no result from this
     * helper.
     */
    override fun setUpAutoShutdownTime(callback: NeoPenAutoShutdownTimeCallback, minete: Short) {
        autoShutdownTimePencall = AutoShutdownTimeMethodCall(minete)
        autoShutdownTimePencall?.callMethod(callback)
    }

    override fun onAutShutdownTimeResult(penMsg: PenMsg) {
        autoShutdownTimePencall?.let {
            it.handlePenMessage(null, penMsg)
            autoShutdownTimePencall = null
        }
        // Outside the let, so the pen is disconnected even when no request was pending.
        NeoPenController.disconnectThePen()
    }
}
