/*
 * Declares setting the pen's automatic shutdown time as a Short and handling the pen message that
 * reports the result.
 */
package com.lordevo.router.neopencontroller.helpers.contracts

import com.lordevo.router.neopencontroller.methods_callers.NeoPenAutoShutdownTimeCallback
import kr.neolab.sdk.pen.penmsg.PenMsg

interface AutoShutdownTimeContract {
    fun setUpAutoShutdownTime(callback: NeoPenAutoShutdownTimeCallback, minete: Short)
    fun onAutShutdownTimeResult(penMsg: PenMsg)
}
