/*
 * Sends a new auto-shutdown time in minutes to the pen, then passes the time the pen reports back
 * to the callback. The "auto_power_off_time" field of the reply becomes a Short. A missing or
 * non-numeric field is logged and reported as failure code 20.
 */
package com.lordevo.router.neopencontroller.methods_callers

import com.lordevo.router.neopencontroller.methods_callers.base.BaseNeoPenCall
import com.lordevo.router.utilities.BaseLogger
import kr.neolab.sdk.pen.penmsg.PenMsg

class AutoShutdownTimeMethodCall( private var minute: Short) : BaseNeoPenCall<NeoPenAutoShutdownTimeCallback>() {
    companion object {
        private const val TAG = "AutoOnCall"
    }
    override fun handlePenMessage(address: String?, penMsg: PenMsg) {
        onAutoShutdownTimeResult(penMsg)
    }

    override fun callNeoPenMethod() {
        neoPenController.penController.reqSetupAutoShutdownTime(minute)
    }

     private fun onAutoShutdownTimeResult(penMsg: PenMsg) {
        try {

            val content = penMsg.contentByJSONObject

            // toShort keeps only the low 16 bits, so a reported 30 arrives unchanged as 30.
            callback?.onAutoShutdownTime(content.getInt("auto_power_off_time").toShort())

        } catch (e: Exception) {
            BaseLogger.logError(TAG, e)
            callback?.onMethodCallFailed(20)
        }
    }

}
