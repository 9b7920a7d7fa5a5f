/*
 * Keeps the pen's passcode state in LiveData and answers the pen's password requests. If a
 * passcode is stored and not flagged as needing input, it is sent to the pen at once. Otherwise
 * the retry and reset counts from the message go to the input-required callback or to the observed
 * retry model. Passcode change and passcode-off requests wait as pending calls until
 * checkPenMessageResult passes them the pen's reply, clears them and disconnects the pen.
 * enteredPassword keeps the last typed passcode so clearRetryModels can make it the current one.
 */
package com.lordevo.router.neopencontroller.helpers

import android.arch.lifecycle.MutableLiveData
import com.lordevo.router.extensions.avoidException
import com.lordevo.router.models.PasscodeModel
import com.lordevo.router.models.RetryModel
import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.methods_callers.NeoPasswordChangeCallback
import com.lordevo.router.neopencontroller.methods_callers.NeoPasswordOffCallback
import com.lordevo.router.neopencontroller.methods_callers.PasswordChangeMethodCall
import com.lordevo.router.neopencontroller.methods_callers.PasswordOffMethodCall
import com.lordevo.router.neopencontroller.methods_callers.base.BaseNeoPenCall
import kr.neolab.sdk.pen.penmsg.PenMsg

class PenPasscodeHelper {
    companion object {
        private const val TAG = "PenPassHelper"
    }

    /**
     * Holds the value last passed to inputPasscode until clearPasswords or clearPasscode resets
     * it.
     */
    private var enteredPassword = ""
    var currentPasscode: MutableLiveData<PasscodeModel?> = MutableLiveData()
    /**
     * Reading gives the stored passcode text, and writing replaces the whole model with the
     * require-input flag false, so assigning null also drops a flag set by setPasswordIsRequired.
     */
    var currentPassword: String?
        get() = currentPasscode.value?.currentPasscode
        set(value) {
            currentPasscode.value = PasscodeModel(value, false)

        }
    var passwordRetryModel: MutableLiveData<RetryModel?>? = null
    var passwordRequiredCallback: NeoPasswordRequiredCallback? = null
    private var changePasscodeMethodCall: BaseNeoPenCall<NeoPasswordChangeCallback>? = null

    private var offPasscodeMethodCall: BaseNeoPenCall<NeoPasswordOffCallback>? = null


    fun requireToInputPenPasscode(penMsg: PenMsg) {
        val passcodeModel = currentPasscode.value
        if (isUserDontNeedToInputPasscode(passcodeModel)) {
            passcodeModel?.let {
                NeoPenController.penController?.inputPassword(passcodeModel.currentPasscode)
            }
            return
        }
        // -1 is what reaches the callback or retry model for any count the JSON block did not
        // assign.
        var retryCount = -1
        var resetCount = -1
        avoidException(TAG) {
            val json = penMsg.contentByJSONObject
            retryCount = json.getInt("retry_count")
            resetCount = json.getInt("reset_count")
        }
        // The callback fires only while no retry model is attached; once one is, every request
        // updates it instead, e.g. counts 3 and 10 give RetryModel(3, 10, null).
        if ((passcodeModel?.currentPasscode == null || passcodeModel.isRequireInputPasscode) && passwordRetryModel == null) {
            passwordRequiredCallback?.onPasswordInputRequired(retryCount, resetCount)
        } else {
            passwordRetryModel?.value = RetryModel(retryCount, resetCount, null)
        }
    }

    fun clearRetryModels() {
        // A typed passcode becomes the current one with the flag cleared before the retry model is
        // reset to null.
        if (enteredPassword != "")
            currentPasscode.value = PasscodeModel(enteredPassword, false)
        passwordRetryModel?.value = null
    }

    fun setPasswordIsRequired() {
        changePasswordRequired(true)
    }

    /**
     * Each pending call gets the same message and is then cleared, so a reply reaches it at most
     * once, and the pen is disconnected even when nothing was pending.
     */
    fun checkPenMessageResult(penMsg: PenMsg) {
        changePasscodeMethodCall?.let { methodCall ->
            methodCall.handlePenMessage(null, penMsg)
            changePasscodeMethodCall = null
        }
        offPasscodeMethodCall?.let { methodCall ->
            methodCall.handlePenMessage(null, penMsg)
            offPasscodeMethodCall = null
        }
        NeoPenController.disconnectThePen()
    }

    fun inputPasscode(oldPasscode: String) {
        enteredPassword = oldPasscode
        NeoPenController.penController?.inputPassword(oldPasscode)
    }

    fun clearPasswords() {
        enteredPassword = ""
        currentPassword = null
    }

    fun clearPasscode() {
        enteredPassword = ""
        currentPasscode.value = PasscodeModel(null, false)
    }

    fun updatePasscode(
        oldPasscode: String,
        newPasscode: String,
        callback: NeoPasswordChangeCallback
    ) {
        // A new request replaces any pending change call, which then never receives a reply.
        changePasscodeMethodCall = PasswordChangeMethodCall(oldPasscode, newPasscode)
        changePasscodeMethodCall?.let {
            it.callMethod(callback)
        }
    }

    fun offPasscode(currentPasscode: String, callback: NeoPasswordOffCallback) {
        offPasscodeMethodCall = PasswordOffMethodCall(currentPasscode)
        offPasscodeMethodCall?.let {
            it.callMethod(callback)
        }
    }

    private fun isUserDontNeedToInputPasscode(passcodeModel: PasscodeModel?): Boolean {
        return passcodeModel?.currentPasscode != null && !passcodeModel.isRequireInputPasscode
    }

    /**
     * With no model yet, one is created with a null passcode, so the next request takes the input
     * path.
     */
    private fun changePasswordRequired(value: Boolean) {
        currentPasscode.value?.let {
            currentPasscode.value = PasscodeModel(it.currentPasscode, value)
        } ?: run {
            currentPasscode.value = PasscodeModel(null, true)
        }
    }
}
