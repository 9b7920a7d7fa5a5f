/*
 * Holds the state and calls behind the pen password screen. At creation it reads the pen
 * controller's cached current password to choose SETUP or CHANGE mode, and it builds the form
 * model from that mode. changePassword asks the pen to switch passwords and publishes true or
 * false on changePasswordResult. After a success the cached password is the new one, which
 * sendPasscode then uploads when isPossibleToSendPasscode finds a stored USER_GUID.
 */
package com.lordevo.router.ui.fragments.password.change_password

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils

import com.lordevo.router.connect.apicallers.async.UpdatePinCodeAsyncCaller
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback
import com.lordevo.router.connect.models.BaseModel
import com.lordevo.router.database.SavedSettingsDAO
import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.methods_callers.NeoPasswordChangeCallback
import com.lordevo.router.ui.base.viewmodel.BaseAndroidViewModel
import com.lordevo.router.ui.fragments.password.change_password.model.ChangePasswordModel

import java.lang.ref.WeakReference

class ChangePasswordViewModel(app: Application) : BaseAndroidViewModel(app) {
    var app: Application = app
    var changeMode: ChangePasswordFragment.ChangeMode = ChangePasswordFragment.ChangeMode.SETUP
    var changePasswordResult = MutableLiveData<Boolean>()
    private var penController = NeoPenController
    var changePasswordModel: ChangePasswordModel

    init {
        changeMode = if (penController.penPasscodeHelper.currentPassword == null)
            ChangePasswordFragment.ChangeMode.SETUP else ChangePasswordFragment.ChangeMode.CHANGE
        changePasswordModel = ChangePasswordModel(changeMode)
    }

    /**
     * True means the check failed, because in CHANGE mode the typed current password differs from
     * the cached one. In SETUP mode the result is always false.
     */
    fun compareCurrentPasswords(): Boolean {
        return changeMode == ChangePasswordFragment.ChangeMode.CHANGE && changePasswordModel.currentPassword.get() != penController.penPasscodeHelper.currentPassword
    }

    fun isPasswordUnsupported(): Boolean {
        return changePasswordModel.newPassword.get() == "0000"
    }

    fun sendPasscode(updatePinCallback: BaseAPIModelResultCallback<BaseModel>) {
        val asyncUpdatePinCode = UpdatePinCodeAsyncCaller(
            WeakReference(app),
            updatePinCallback,
            penController.penPasscodeHelper.currentPassword
        )
        asyncUpdatePinCode.execute()
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing, so either one stops the upload.
     */
    fun isPossibleToSendPasscode(): Boolean {
        return !TextUtils.isEmpty(SavedSettingsDAO().getSettingCheck(app, "USER_GUID"))
    }

    fun changePassword(newPassword: String) {
        // With no cached password, "0000" is used as the old one.
        penController.penPasscodeHelper.updatePasscode(penController.penPasscodeHelper.currentPassword ?: "0000", newPassword, object : NeoPasswordChangeCallback {

            override fun onPasswordChangeSuccess() {
                // The cache is updated before the LiveData fires, so the observer's sendPasscode
                // uploads the new password.
                penController.penPasscodeHelper.currentPassword = newPassword
                changePasswordResult.value = true
            }

            override fun onMethodCallFailed(errorCode: Int?, errorMessage: String?) {
                changePasswordResult.value = false
            }
        })
    }

}
