/*
 * Declares setting the pen's automatic power-on and handling the pen message that reports the
 * result.
 */
package com.lordevo.router.neopencontroller.helpers.contracts

import com.lordevo.router.neopencontroller.methods_callers.NeoPenAutoOnOfCallback
import kr.neolab.sdk.pen.penmsg.PenMsg

interface AutoOnOffContract {
    fun setUpAutoOnOff(callback: NeoPenAutoOnOfCallback, autoOn: Boolean)
    fun onAutoPowerOnResult(penMsg: PenMsg)
}
