/*
 * Turns the pen's beep on or off with the flag given at construction, then reports the pen's
 * answer. handlePenMessage reads the boolean "result" field of the reply for the callback. Any
 * error while reading the reply is logged and reported as failure code 23.
 */
package com.lordevo.router.neopencontroller.methods_callers

import com.lordevo.router.neopencontroller.methods_callers.base.BaseNeoPenCall
import com.lordevo.router.utilities.BaseLogger
import kr.neolab.sdk.pen.penmsg.PenMsg

class BeepOnOffMethodCall(private var beepOnEnable: Boolean) :
    BaseNeoPenCall<NeoPenBeepOnOffCallback>() {
    companion object {
        private const val TAG = "BeepOnCall"
    }

    override fun handlePenMessage(address: String?, penMsg: PenMsg) {
        onBeepOnOfOnResult(penMsg)

    }

    override fun callNeoPenMethod() {
        neoPenController.penController.reqSetupPenBeepOnOff(beepOnEnable)
    }

    private fun onBeepOnOfOnResult(penMsg: PenMsg) {
        try {

            val content = penMsg.contentByJSONObject

            callback?.onBeepOnActivated(content.getBoolean("result"))

        } catch (e: Exception) {
            BaseLogger.logError(TAG, e)
            callback?.onMethodCallFailed(23)
        }
    }

}
