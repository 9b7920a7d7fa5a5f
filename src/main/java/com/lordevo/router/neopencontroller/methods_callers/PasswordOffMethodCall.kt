/*
 * Asks the pen to remove its password, given the current passcode. Replies are sorted the same way
 * as for a password change: message type 82 means success, and 83 is a failure reported with code
 * 83. Other types are dropped.
 */
package com.lordevo.router.neopencontroller.methods_callers

import com.lordevo.router.neopencontroller.methods_callers.base.BaseNeoPenCall
import com.lordevo.router.utilities.BaseLogger
import kr.neolab.sdk.pen.penmsg.PenMsg

class PasswordOffMethodCall(private var oldPasscode: String) :
    BaseNeoPenCall<NeoPasswordOffCallback>() {
    companion object {
        private const val TAG = "PassOfMethod"
    }

    override fun handlePenMessage(address: String?, penMsg: PenMsg) {
        when (penMsg.penMsgType) {
            82 -> {
                callback?.onPasswordOffSuccess() // handle SUCCESS
            }

            83 -> {
                callback?.onMethodCallFailed(83) // handle set up password off failed
            }

        }
    }

    override fun callNeoPenMethod() {


        // Unlike the other calls, an exception raised while sending this request is logged and
        // passed to the callback instead of propagating.
        try {

            neoPenController.penController?.reqSetUpPasswordOff(oldPasscode)

        }catch (e: Exception){
            BaseLogger.logError(TAG, e.message)

            callback?.onMethodCallFailed()
        }



    }
}
