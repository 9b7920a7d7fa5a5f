package com.lordevo.router.ui.fragments.home

import android.app.Application

import com.lordevo.R
import com.lordevo.router.connect.apicallers.async.ConnectionAsyncCaller
import com.lordevo.router.connect.apicallers.async.LoginAsyncCaller
import com.lordevo.router.connect.apicallers.async.LogoutUserAsyncCaller
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback
import com.lordevo.router.connect.models.BaseModel
import com.lordevo.router.connect.models.LoginModel
import com.lordevo.router.database.NotaryUserDAO
import com.lordevo.router.database.SavedSettingsDAO
import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.service.DestinyService
import com.lordevo.router.ui.base.viewmodel.BaseAndroidViewModel
import com.lordevo.router.ui.fragments.home.async.BaseBackgroundScheduler
import com.lordevo.router.ui.fragments.home.async.GetCountOfFormsScheduler
import com.lordevo.router.ui.fragments.home.async.GetFormsChecker
import com.lordevo.router.ui.fragments.home.models.FormsCountModel
import com.lordevo.router.ui.fragments.home.models.GetFormsProcessStarted
import com.lordevo.router.ui.fragments.home.models.StatusModel
import com.lordevo.router.utilities.QueuePoster
import com.lordevo.router.utilities.ShowMessageCallback

import java.lang.ref.WeakReference

class HomeViewModel(private val app: Application): BaseAndroidViewModel(app) {

    companion object {
        private const val CHECK_MESSAGES_DELAY = 1500L
    }

    var getFormsChecker = GetFormsChecker(app)
    /**
     * Must stay declared above getFormsScheduler: initializers run in order, and the scheduler is
     * built with this same instance, so its counts land on this model.
     */
    var formsModel = FormsCountModel()
    var getFormsProcessStarted = GetFormsProcessStarted()

    //  Model representing all the details related to the UI's status
    var statusModel =  StatusModel()

    //  Background task related to getting the count of forms
    var getFormsScheduler: BaseBackgroundScheduler = GetCountOfFormsScheduler(app, formsModel)

    //  Adding the poster to post the messages to be shown on the UI
    val messagesPoster by lazy {
        // Created on first access only; the callback reads statusModel when it fires, so posted
        // text replaces the status message even if statusModel is reassigned.
        QueuePoster(CHECK_MESSAGES_DELAY, object : ShowMessageCallback {
            override fun onShowMessage(text: String) {
                statusModel.message.set(text)
            }
        })
    }

    /**
     * Runs after the properties above are initialized; moved higher, it would read
     * getFormsProcessStarted and statusModel while still null.
     */
    init{
        // Overwrites the model the pen data helper held; the most recently created HomeViewModel
        // wins.
        NeoPenController.penDataHelper.setGetFormsProcessModel(getFormsProcessStarted)
        // The status starts at the pen-not-connected text until a posted message replaces it.
        statusModel.message.set(app.getString(R.string.pen_not_connected))
    }

    fun checkConnectionOrLogin(callback: BaseAPIModelResultCallback<LoginModel>){
        // For non-notary users nothing runs and the callback is never invoked.
        if(isCurrentUserIsNotary())
            //  Calls the asynctask
            ConnectionAsyncCaller(WeakReference(app),callback).execute()
    }

    /**
     * Starts of a login checker
     *
     * @param   callback  contains the error handling callbacks generated on the basis of the API result
     *
     * @see     ConnectionAsyncCaller
     * @see     BaseAPIModelResultCallback
     */
    fun checkConnection(callback: BaseAPIModelResultCallback<LoginModel>) {
        if(isCurrentUserIsNotary())
            //  Calls the asynctask
            ConnectionAsyncCaller(WeakReference(app), callback).execute()
    }

    /**
     * Fetches the stored credentials and then triggers a login using those credentials
     *
     * @param   callback  contains the error handling callbacks generated on the basis of the API result
     *
     * @see     LoginAsyncCaller
     * @see     SavedSettingsDAO
     */
    fun loginLastUser(callback: BaseAPIModelResultCallback<LoginModel>) {

        val dao = SavedSettingsDAO()

        // Credentials are read from saved settings at call time; unlike checkConnection there is
        // no notary check here.
        LoginAsyncCaller(WeakReference(app),
                callback,
                dao.getSettingCheck(app, "USER_LOGIN"),
                dao.getSettingCheck(app, "USER_PASSWORD"))
                .execute()
    }

    /**
     * Logs out the corresponding user from the device
     *
     * @param   callback  contains the error handling callbacks generated on the basis of the API result
     *
     * @see     BaseModel
     * @see     LogoutUserAsyncCaller
     */
    fun logoutUserFromDevice(callback: BaseAPIModelResultCallback<BaseModel>) {
        //  Calls the asynctask
        LogoutUserAsyncCaller(WeakReference(app), callback).execute()

    }

    /**
     * Saves the GUID of the last user when the current user is not a notary
     *
     * @param   userGuid    GUID of the last logged-in user
     *
     * @see     SavedSettingsDAO
     */
    fun saveLastUserGuide(userGuid: String) {
        // The GUID is stored only for non-notary users; the notary check runs a NotaryUserDAO
        // lookup on every call.
        if(!isCurrentUserIsNotary()) {
            SavedSettingsDAO().saveSetting(app, "USER_GUID", userGuid)
        }
    }

    /**
     * Checks whether a notary user is stored for the phone number of the current device.
     *
     * @see     NotaryUserDAO
     */
    fun isCurrentUserIsNotary(): Boolean = (NotaryUserDAO().getNotaryUser(DestinyService.phoneData.number,app) != null)


    /**
     * Starts a background process of checking the messages/forms
     */
    fun checkGetForms() = getFormsChecker.refresh()

    /**
     * Gets the initial count of forms and then does the updation job of the same on a simple
     * delay. This job continues so that proper updation of the forms could be done
     *
     * @see GetCountOfFormsScheduler
     * @see executeFunctionality
     */
    fun getCountOfForms() = getFormsScheduler.executeFunctionality()
}
