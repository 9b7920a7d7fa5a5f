/*
 * Asks the pen to turn automatic power-on on or off, then reports the pen's answer.
 * callNeoPenMethod sends the flag given at construction. handlePenMessage reads the boolean
 * "result" field of the reply and passes it to the callback, or logs the error and reports failure
 * code 22 if the reply cannot be read.
 */
package com.lordevo.router.neopencontroller.methods_callers

import com.lordevo.router.neopencontroller.methods_callers.base.BaseNeoPenCall
import com.lordevo.router.utilities.BaseLogger
import kr.neolab.sdk.pen.penmsg.PenMsg

class AutoOnMethodCall(private var autoOnEnable: Boolean) :
    BaseNeoPenCall<NeoPenAutoOnOfCallback>() {
    companion object {
        private const val TAG = "AutoOnCall"
    }

    override fun handlePenMessage(address: String?, penMsg: PenMsg) {
        onAutoPowerOnResult(penMsg)
    }

    override fun callNeoPenMethod() {
        neoPenController.penController.reqSetupAutoPowerOnOff(autoOnEnable)
    }

    private fun onAutoPowerOnResult(penMsg: PenMsg) {
        try {

            val content = penMsg.contentByJSONObject

            callback?.onAutoOnActivated(content.getBoolean("result"))

        } catch (e: Exception) {
            BaseLogger.logError(TAG, e)
            callback?.onMethodCallFailed(22)
        }
    }

}
