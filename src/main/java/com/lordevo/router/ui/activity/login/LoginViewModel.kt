/*
 * Holds the login form's user model and moves data between it and local storage. Saved settings
 * (phone, login, password, guid) are read back for automatic sign-in and written after each login
 * attempt. Notary records are looked up by phone. Requests start as async callers holding only a
 * weak reference to the application, and their results go to the activity's callbacks.
 */
package com.lordevo.router.ui.activity.login

import android.app.Application
import android.content.Context
import android.text.TextUtils

import com.lordevo.router.connect.apicallers.async.ConnectionAsyncCaller
import com.lordevo.router.connect.apicallers.async.LoginAsyncCaller
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback
import com.lordevo.router.connect.models.LoginModel
import com.lordevo.router.database.NotaryUserDAO
import com.lordevo.router.database.SavedSettingsDAO
import com.lordevo.router.database.beans.NotaryUserBean
import com.lordevo.router.models.UserModel
import com.lordevo.router.service.DestinyService
import com.lordevo.router.ui.base.viewmodel.PermissionViewModel
import com.lordevo.router.utilities.permissions.PermissionHelper

import java.lang.ref.WeakReference

/**
 * Viewmodel of [LoginActivity].
 */

class LoginViewModel(private val app: Application, permissionHelper: PermissionHelper) :
        PermissionViewModel(app, permissionHelper) {

    /**
     * The phone, login and password checked and sent below. setLastUserData overwrites all three,
     * while setUserSavedPhoneNumber and clearUserModel change only some of them.
     */
    var userModel: UserModel = UserModel()

    /**
     * Saving new user to db.
     */
    fun saveUserToDB(loginModel: LoginModel, callback: LoginFinishedCallback) {
        val notaryDAO = NotaryUserDAO()
        var userName = userModel.login.get() ?: ""
        var userPass =  userModel.password.get() ?: ""
        val saveNotary = loginModel.isNotary
        var userGuid = loginModel.userGuid ?: ""
        // A notary record is written only for a notary account with a non-empty guid. An existing
        // record for the service's phone is reused; otherwise a new bean is created.
        if (saveNotary && !TextUtils.isEmpty(userGuid)) {
            val notaryUserBean = notaryDAO.getNotaryUser(DestinyService.phoneData.number, app)
            val saveNotaryBean = notaryUserBean ?: NotaryUserBean(app)
            saveNotaryBean.phoneNumber = DestinyService.phoneData.number
            saveNotaryBean.userGuid = userGuid
            saveNotaryBean.userName = userModel.login.get()
            // Spins until the bean reports isSaved, so settings are written and the callback fires
            // only after the notary save.
            while (!saveNotaryBean.isSaved) {
                // Waiting for save operation completed.
            }
        }
        // Null form values arrive here as empty strings. The callback runs on the same thread
        // right after the settings are written.
        saveUserSettings(userName, userPass, userGuid)
        callback.onLoginFinishedCallback()
    }

    fun clearUserModel() {
        userModel.login.set("")
        userModel.password.set("")
    }

    /**
     * With the default arguments all three settings are stored as empty strings.
     */
    fun saveUserSettings(
            userName: String = "",
            password: String = "",
            userGuid: String = "") {
        val savedSettingsDAO = SavedSettingsDAO()
        savedSettingsDAO.saveSetting(app, "USER_LOGIN", userName)
        savedSettingsDAO.saveSetting(app, "USER_PASSWORD", password)
        savedSettingsDAO.saveSetting(app, "USER_GUID", userGuid)
    }

    fun isLastUserSignedIn(): Boolean {
        setLastUserData()
        // True only when a saved phone exists. Calling this has the side effect of loading the
        // saved credentials into userModel.
        return !TextUtils.isEmpty(userModel.phone.get())
    }

    /**
     * Setting credentials of latest signed in user.
     */

    fun setLastUserData() {
        val settings = SavedSettingsDAO()
        userModel.phone.set(settings.getSettingCheck(app, "PHONE_NUMBER") ?: "")
        userModel.login.set(settings.getSettingCheck(app, "USER_LOGIN") ?: "")
        userModel.password.set(settings.getSettingCheck(app, "USER_PASSWORD") ?: "")
    }

    fun setUserSavedPhoneNumber() {
        // Restores only the phone number; login and password stay as they are.
        val settings = SavedSettingsDAO().getSettingCheck(app, "PHONE_NUMBER") ?: ""
        userModel.phone.set(settings)
    }

    /**
     * Checking connection for notary user.
     */

    fun checkConnection(callback: BaseAPIModelResultCallback<LoginModel>) {
        ConnectionAsyncCaller(WeakReference<Context>(app), callback).execute()
    }

    /**
     * Asking DB if saved user is notary or not.
     */

    fun isCurrentUserIsNotary() = NotaryUserDAO().getNotaryUser(userModel.phone.get(), app) != null

    fun initFormattedNumber() {
        DestinyService.setPhoneNumberWithVerification(app, userModel.phone.get() ?: "")
    }

    fun isWrongPhoneDigitsLength(): Boolean {
        val phoneNumber: String? = userModel.phone.get()
        // Counts characters, and a null phone counts as length 0. For example, a 10-character
        // entry returns true and an 11-character entry returns false.
        return (phoneNumber ?: "").length < 11
    }

    fun isOnlyPhoneEntered() =
        (userModel.phone.get() ?: "").length >= 11 &&
                TextUtils.isEmpty(userModel.password.get()) &&
                TextUtils.isEmpty(userModel.login.get())

    fun login(callback: BaseAPIModelResultCallback<LoginModel>) {
        // The login and password are sent as they are in the model and may be null.
        LoginAsyncCaller(WeakReference<Context>(app), callback, userModel.login.get(), userModel.password.get()).execute()
    }
}
