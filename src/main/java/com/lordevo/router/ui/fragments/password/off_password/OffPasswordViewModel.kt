/*
 * Holds the state for the off-passcode screen and connects it to the pen controller and the
 * server. offPassword asks the pen passcode helper to turn off the passcode and publishes true or
 * false on offPasswordResult. The fragment observes that value. isPossibleToSendPasscode decides
 * whether sendPasscode, an asynchronous server update, should run after a successful switch-off.
 */
package com.lordevo.router.ui.fragments.password.off_password

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils

import com.lordevo.router.connect.apicallers.async.UpdatePinCodeAsyncCaller
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback
import com.lordevo.router.connect.models.BaseModel
import com.lordevo.router.database.SavedSettingsDAO
import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.methods_callers.NeoPasswordOffCallback
import com.lordevo.router.ui.base.viewmodel.BaseAndroidViewModel
import com.lordevo.router.ui.fragments.password.off_password.model.OffPasscodeModel
import com.lordevo.router.utilities.CheckInternetConnection

import java.lang.ref.WeakReference

/**
 * Class Name: OffPasswordViewModel
 * Package: com.lordevo.router.ui.fragments.password.off_password
 */
class OffPasswordViewModel(private val app: Application) : BaseAndroidViewModel(app) {

    /* ================================================================================================================
          * Class variables, fields
          * ================================================================================================================*/

    var offPasscodeModel = OffPasscodeModel()

    /**
     * Holds the pen result for the fragment's observer: true on success, false on any failure.
     */
    var offPasswordResult = MutableLiveData<Boolean>()

    /* ================================================================================================================
          * Pen controller fields
          * ================================================================================================================*/

    var penController = NeoPenController

    /**
     * Only a weak reference to the application is handed to the caller. execute() returns at once,
     * and the outcome arrives through the callback.
     */
    fun sendPasscode(callback: BaseAPIModelResultCallback<BaseModel>) {
        UpdatePinCodeAsyncCaller(WeakReference(app), callback, "0000").execute()
    }

    /**
     * Compares the user's bound input with the passcode held by the pen passcode helper.
     */
    fun isPasscodeEqualsToInputted() =
            offPasscodeModel.currentPasscode.get().equals(NeoPenController.penPasscodeHelper.currentPassword)

    fun isPossibleToSendPasscode(): Boolean {
        // Both conditions must hold: the saved "USER_GUID" setting is not null or empty, and the
        // device reports an internet connection.
        return !TextUtils.isEmpty(SavedSettingsDAO().getSettingCheck(app, "USER_GUID"))
                && CheckInternetConnection.isInternetOn(app)
    }

    fun offPassword() {
        // If the helper holds no current password, the fixed literal "0000" is passed instead.
        penController.penPasscodeHelper.offPasscode(penController.penPasscodeHelper.currentPassword ?: "0000", object : NeoPasswordOffCallback {

            override fun onPasswordOffSuccess() {
                with(penController.penPasscodeHelper) {
                    // Stored passwords are cleared before the result is published, so an observer
                    // reacting to true no longer sees the old passcode.
                    clearPasswords()
                }

                offPasswordResult.value = true
            }

            override fun onMethodCallFailed(message: Int?, messageString: String?) {
                // The failure message arguments are dropped; observers receive only false.
                offPasswordResult.value = false
            }
        })
    }
}
