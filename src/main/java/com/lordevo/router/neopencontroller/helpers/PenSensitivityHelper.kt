/*
 * Sends a sensitivity level to the pen and routes the pen's reply back to that request's callback.
 * setUpPenSensitivity must run first for the result to reach a callback. The result handler clears
 * the pending call and always disconnects the pen.
 */
package com.lordevo.router.neopencontroller.helpers

import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.helpers.contracts.PenSensitivityContract
import com.lordevo.router.neopencontroller.methods_callers.NeoPenSensitivityCallback
import com.lordevo.router.neopencontroller.methods_callers.PenSensitivityMethodCall
import com.lordevo.router.neopencontroller.methods_callers.base.BaseNeoPenCall
import kr.neolab.sdk.pen.penmsg.PenMsg

class PenSensitivityHelper : PenSensitivityContract {

    private var penSensitivityPencall: BaseNeoPenCall<NeoPenSensitivityCallback>? = null

    override fun setUpPenSensitivity(
        callback: NeoPenSensitivityCallback,
        level: Short
    ) {
        // A second setup before the result replaces the first pending request.
        penSensitivityPencall = PenSensitivityMethodCall(level)
        penSensitivityPencall?.callMethod(callback)
    }

    override fun onPenSensitivityResult(penMsg: PenMsg) {
        penSensitivityPencall?.let {
            it.handlePenMessage(null, penMsg)
            penSensitivityPencall = null
        }
        NeoPenController.disconnectThePen()
    }
}
