/*
 * Sends the old and new passcodes to the pen and sorts its reply by message type. Type 82 reports
 * success, and 83 reports a failure with code 83. Any other type is ignored, so the callback hears
 * nothing.
 */
package com.lordevo.router.neopencontroller.methods_callers

import com.lordevo.router.neopencontroller.methods_callers.base.BaseNeoPenCall
import kr.neolab.sdk.pen.penmsg.PenMsg

class PasswordChangeMethodCall(
    private var oldPasscode: String,
    private var newPasscode: String,) : BaseNeoPenCall<NeoPasswordChangeCallback>() {
    override fun handlePenMessage(address: String?, penMsg: PenMsg) {
        when (penMsg.penMsgType) {
            82 -> {
                callback?.onPasswordChangeSuccess() // handle SUCCESS
            }

            83 -> {
                callback?.onMethodCallFailed(83) // handle set up password failed
            }

        }
    }

    override fun callNeoPenMethod() {
        neoPenController.penController.reqSetupPassword(oldPasscode, newPasscode)
    }

}
