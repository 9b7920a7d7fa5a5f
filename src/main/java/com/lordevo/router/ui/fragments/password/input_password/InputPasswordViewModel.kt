/*
 * Connects the input-password screen to NeoPenController's passcode helper. It holds the bound
 * model, forwards the typed password for checking and asks the helper to clear passwords, while
 * check results reach the fragment through the helper instead.
 */
package com.lordevo.router.ui.fragments.password.input_password

import android.app.Application
import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.ui.base.viewmodel.BaseAndroidViewModel
import com.lordevo.router.ui.fragments.password.input_password.model.InputPasswordModel

class InputPasswordViewModel(app: Application): BaseAndroidViewModel(app) {


    //region Fields
    var neoPenController = NeoPenController

    var inputPasswordModel = InputPasswordModel()
    //endregion

    //region Methods
    fun checkInputPassword() {
        // A null password field is sent as an empty string.
        neoPenController.penPasscodeHelper.inputPasscode(inputPasswordModel.currentPassword.get() ?: "")
    }

    fun clearPasswordData() {
        neoPenController.penPasscodeHelper.clearPasswords()
    }
//endregion
}
