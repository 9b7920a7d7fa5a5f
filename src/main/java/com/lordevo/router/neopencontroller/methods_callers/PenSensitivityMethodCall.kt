/*
 * Sets the pen's sensitivity to the given level, then passes the "sensitivity" value from the
 * pen's reply to the callback as a Short. A reply whose content lacks that integer field is logged
 * and reported as failure code 21.
 */
package com.lordevo.router.neopencontroller.methods_callers

import com.lordevo.router.neopencontroller.methods_callers.base.BaseNeoPenCall
import com.lordevo.router.utilities.BaseLogger
import kr.neolab.sdk.pen.penmsg.PenMsg

class PenSensitivityMethodCall(private var level: Short) :
    BaseNeoPenCall<NeoPenSensitivityCallback>() {
    companion object {
        private const val TAG = "PenSensitivityCall"
    }

    override fun handlePenMessage(address: String?, penMsg: PenMsg) {
        onPenSensitivityResult(penMsg)

    }

    override fun callNeoPenMethod() {
        neoPenController.penController.reqSetupPenSensitivity(level)
    }


    private fun onPenSensitivityResult(penMsg: PenMsg) {
        try {

            val content = penMsg.contentByJSONObject

            callback?.onPenSensitivity(content.getInt("sensitivity").toShort())

        } catch (e: Exception) {
            BaseLogger.logError(TAG, e)
            callback?.onMethodCallFailed(21)
        }
    }

}
