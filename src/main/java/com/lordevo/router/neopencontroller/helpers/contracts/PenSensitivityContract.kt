/*
 * Declares sending a Short sensitivity level to the pen and handling the pen message that carries
 * the outcome.
 */
package com.lordevo.router.neopencontroller.helpers.contracts

import com.lordevo.router.neopencontroller.methods_callers.NeoPenSensitivityCallback
import kr.neolab.sdk.pen.penmsg.PenMsg

interface PenSensitivityContract {
    fun setUpPenSensitivity(callback: NeoPenSensitivityCallback, level: Short)
    fun onPenSensitivityResult(penMsg: PenMsg)
}
