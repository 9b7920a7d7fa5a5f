/*
 * Runs the login screen from start to finish. It first asks for permissions, then starts the
 * background service and waits for it to report that it is initialized. After that it either signs
 * in the last user automatically or waits for the form to be submitted. Both the automatic and the
 * manual path end in one of two callbacks. On success they save the user, set the service's
 * authorized flag and leave the screen; on error they clear the auto sign-in preference and show
 * an alert. When the screen was opened with the "tokenExpired" extra, it only restores the saved
 * phone, never signs in automatically, and hands a result back to its caller instead of opening
 * the main screen.
 */
package com.lordevo.router.ui.activity.login

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.lordevo.R
import com.lordevo.databinding.ActivityLoginBinding
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback
import com.lordevo.router.connect.models.ErrorModel
import com.lordevo.router.connect.models.LoginModel
import com.lordevo.router.enums.PermissionStatus
import com.lordevo.router.service.DestinyService
import com.lordevo.router.ui.activity.destiny.MainActivity
import com.lordevo.router.ui.base.BaseBindingActivity
import com.lordevo.router.ui.base.models.ProgressDialogModel
import com.lordevo.router.ui.base.viewmodel.PermissionViewModel
import com.lordevo.router.utilities.CheckInternetConnection
import com.lordevo.router.utilities.NavigationHelper
import com.lordevo.router.utilities.SharedPrefsUtils
import com.lordevo.router.utilities.UiUtils
import com.lordevo.router.utilities.permissions.PermissionHelper
import com.lordevo.router.validation.BaseValidator
import com.lordevo.router.validation.NotEmptyDataValidator
import com.lordevo.router.validation.NotEmptyModel

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseBindingActivity<LoginViewModel, ActivityLoginBinding>(), LoginActivityContract {
    companion object {
        private const val TAG = "LoginActivity"
    }

    private var notEmptyDataValidator:BaseValidator? = null

    // Handles the full login request. On success the user is first stored through saveUserToDB,
    // and the screen finishes only once that save reports back.
    private var loginCallback: BaseAPIModelResultCallback<LoginModel> =
            object : BaseAPIModelResultCallback<LoginModel>() {
                override fun onApiCallSuccess(model: LoginModel) {
                    saveUserModelToDB(model)
                }

                override fun onApiCallError(errorModel: ErrorModel) {
                    onLoginApiError(errorModel)
                }
            }

    // Handles the notary fast-login path. Success finishes straight away with nothing saved, while
    // an error also wipes the credentials held in the form.
    private var checkConnectionCallback: BaseAPIModelResultCallback<LoginModel> =
            object : BaseAPIModelResultCallback<LoginModel>() {
                override fun onApiCallSuccess(model: LoginModel) {
                    finishAfterLogin()
                }

                override fun onApiCallError(errorModel: ErrorModel) {
                    onCheckConnectionApiError(errorModel)
                }
            }

    override fun initViewModel(savedInstanceState: Bundle?) {
       initViewModel()
    }

    override fun initUi(savedInstanceState: Bundle?) {
        // The validator must exist before the permission flow can reach the form; it is built from
        // the username, password and number fields.
        initValidator()
        requestPermissions()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun bindVariables(binding: ActivityLoginBinding) {
        binding.contract = this
        binding.viewModel = viewModel
    }

    override fun onBackPressed() {
        // Back navigation is disabled on the login screen.
    }

    private fun initValidator() {
        notEmptyDataValidator = NotEmptyDataValidator(initListOfEditTexts())
    }

    private fun initListOfEditTexts() = mutableListOf(
            NotEmptyModel(username, getString(R.string.login_username)),
            NotEmptyModel(password, getString(R.string.login_password)),
            NotEmptyModel(number, getString(R.string.login_number)))


    /**
     * Initializing background service.
     */

    private fun initService() {
        // An expired token restores only the saved phone number and, further on, blocks automatic
        // sign-in.
        var isTokenExpired = getIsTokenExpiredValue()
        if (isTokenExpired) {
            viewModel.setUserSavedPhoneNumber()
        }
        mainLayout.requestFocus()
        NavigationHelper.startDestinyService(applicationContext)
        initUIAfterServiceInit(isTokenExpired)
    }

    /**
     * Setting UI according to service initialization.
     */

    private fun initUIAfterServiceInit(isTokenExpired: Boolean) {
        showInitializingProgress()
        // The value can be null, so only an explicit true counts. The observers are removed after
        // the first true so that a later emission cannot start a second fast login.
        DestinyService.isInitialized.observe(this, Observer { aBoolean ->
            if (aBoolean == true) {
                viewModel.progressDialogShow.value = ProgressDialogModel(false)
                if (!isTokenExpired)
                    isPossibleToFastLogin()
                DestinyService.isInitialized.removeObservers(this)
            }
        })
    }

    private fun getIsTokenExpiredValue(): Boolean {
        return (intent.getBooleanExtra("tokenExpired", false))
    }

    /**
     * Starting workflow for enabled auto sign in option.
     */

    private fun isPossibleToFastLogin() {
        // isLastUserSignedIn also loads the saved phone, login and password into the view model,
        // and the requests made next rely on that data. Because of short-circuiting, the
        // preference is read only when a saved phone exists.
        if (viewModel.isLastUserSignedIn() && SharedPrefsUtils.getBooleanPreference(this,
                        "autoSignInEnabled", false)) {
            loginLastUser()
        }
    }

    /**
     * Signing in the last user when internet is available.
     */

    private fun loginLastUser() {
        // With no connection the screen still finishes, going to the main screen or returning
        // RESULT_OK, but the user is not authorized.
        if (CheckInternetConnection.isInternetOn(this)) {
            showLoadingProgress()
            fastLoginUserByType()
        } else {
            handleFinishActivity()
        }
    }

    private fun fastLoginUserByType() {
        // The notary lookup uses the phone number loaded at the check above. A stored notary
        // record for that phone selects the connection check instead of a full login.
        if (viewModel.isCurrentUserIsNotary())
            viewModel.checkConnection(checkConnectionCallback)
        else
            viewModel.login(loginCallback)
    }

    override fun onLoginButtonClicked(view: View) {
        // The validator runs before the when block but is only consulted in its third branch. A
        // non-null message is shown to the user.
        val message = notEmptyDataValidator?.validate()
        // The order of branches matters. A phone under 11 characters is rejected even when the
        // other fields are filled, and a phone-only entry (11 or more characters, login and
        // password empty) logs in without field validation.
        when {
            viewModel.isWrongPhoneDigitsLength() -> showNumberLengthMessage()
            viewModel.isOnlyPhoneEntered() -> login()
            message != null -> showEmptyValuesValidateMessage(message)
            else -> login()
        }
    }

    private fun showNumberLengthMessage(){
        UiUtils.showAlertDialog(this, getString(R.string.login_phone_number_error),
                getString(R.string.login_enter_length_validation), true, getString(R.string.ok), null)
    }

    private fun showEmptyValuesValidateMessage(message: String) {
        UiUtils.showAlertDialog(this, getString(R.string.login_incorrect_data_title),
                getString(R.string.login_incorrect_data_message, message), true, getString(R.string.ok), null)
    }

    private fun login() {
        showLoadingProgress()
        // Hands the entered phone to DestinyService before the request; the fast-login path skips
        // this step.
        viewModel.initFormattedNumber()
        viewModel.login(loginCallback)
    }

    private fun showInitializingProgress() {
        viewModel.progressDialogShow.value = ProgressDialogModel(true)
    }

    private fun showLoadingProgress() {
        viewModel.progressDialogShow.value = ProgressDialogModel(true, R.string.login_process)
    }

    private fun handleFinishActivity() {
        // With the "tokenExpired" extra the caller gets RESULT_OK; otherwise the main screen is
        // started. The activity finishes in both cases.
        if (!getIsTokenExpiredValue()) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    /**
     * Saving user model in local db.
     * @param model the model to save.
     */
    private fun saveUserModelToDB(model: LoginModel) {
        viewModel.saveUserToDB(model, object : LoginFinishedCallback{
            override fun onLoginFinishedCallback() {
                // Auto sign-in is enabled only after a full login has been saved.
                SharedPrefsUtils.setBooleanPreference(this@LoginActivity, "autoSignInEnabled", true)
                finishAfterLogin()
            }
        })
    }


    private fun finishAfterLogin() {
        viewModel.progressDialogShow.value = ProgressDialogModel(false)
        // The progress dialog is hidden and the service is marked authorized before the screen is
        // left.
        DestinyService.isUserAuthorized.value = true
        handleFinishActivity()
    }

    /**
     * Logic when login case is failed by any reason.
     */
    private fun onLoginApiError(errorModel: ErrorModel) {
        onApiError(errorModel)
    }

    /**
     * Logic when connection case for notary is failed for any reason.
     */

    private fun onCheckConnectionApiError(errorModel: ErrorModel) {
        viewModel.clearUserModel()
        onApiError(errorModel)
    }

    /**
     * Common api error logic.
     */
    private fun onApiError(errorModel: ErrorModel) {
        // Any API error turns auto sign-in off. Calling saveUserSettings with no arguments
        // overwrites the stored login, password and guid with empty strings.
        SharedPrefsUtils.setBooleanPreference(this, "autoSignInEnabled", false)
        viewModel.saveUserSettings()
        viewModel.progressDialogShow.value = ProgressDialogModel(false)
        DestinyService.isUserAuthorized.value = false
        // A few specific error codes are swapped for localized strings (offline, account locked,
        // device not assigned); every other code shows the server's own message.
        val errorMessage = when {
            errorModel.errorCode == -9 ->
                getString(R.string.login_offline_error)
            errorModel.errorCode == 110 ||
                    errorModel.errorCode == 120 ->
                getString(R.string.login_account_locked)
            errorModel.errorCode == 155 ->
                getString(R.string.login_device_not_asign_error)
            else -> errorModel.message
        }
        UiUtils.showAlertDialog(this, getString(R.string.login_error),
                errorMessage, true, getString(R.string.ok), null)
    }

    private fun requestPermissions() {
        // The observer is registered before the request starts, so the status the request produces
        // is handled. GRANTED continues into the service start; every status not listed is
        // ignored.
        viewModel.permissionStatus.observe(this, Observer { permissionStatus ->
            permissionStatus?.let {
                when (it) {
                    PermissionStatus.GRANTED -> {
                        initService()
                    }
                    // Any denial, or a partial grant, shows a toast and closes the screen.
                    PermissionStatus.DENIED_BY_SYSTEM, PermissionStatus.DENIED,
                        PermissionStatus.INDIVIDUAL_GRANTED -> {
                            val toastMessage = getString(R.string.permissions_access_message)
                            UiUtils.showToast(toastMessage, this)
                            finish()
                        }
                    else-> {}
                }
            }
        })
        viewModel.requestPermissions()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // System results are passed on to the view model, which handles the request started at the
        // end of requestPermissions.
        viewModel.onRequestPermissionResult(requestCode, permissions, grantResults)
    }

    private fun initViewModel() {
        // The helper is built around this activity and the shared permission list and code.
        // ViewModelProviders only calls the factory when no view model exists yet for this
        // activity.
        val permissionHelper =
                PermissionHelper(this, PermissionViewModel.permissionsArray, PermissionViewModel.PERMISSIONS_CODE)
        viewModel = ViewModelProviders.of(this, LoginViewModelFactory(application, permissionHelper))
                .get(LoginViewModel::class.java)
    }
}
