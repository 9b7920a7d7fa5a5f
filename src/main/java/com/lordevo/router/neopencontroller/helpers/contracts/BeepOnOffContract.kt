/*
 * Declares turning the pen's beep on or off and handling the pen message that reports the result.
 */
package com.lordevo.router.neopencontroller.helpers.contracts

import com.lordevo.router.neopencontroller.methods_callers.NeoPenBeepOnOffCallback
import kr.neolab.sdk.pen.penmsg.PenMsg

interface BeepOnOffContract {
    fun setUpBeepOn(callback: NeoPenBeepOnOffCallback, autoOn: Boolean)
    fun onBeepOnPowerOnResult(penMsg: PenMsg)
}
