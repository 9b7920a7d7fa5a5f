/*
 * Drives the screen where the user sets or changes the pen password, while the view model does the
 * pen and server calls. A button click checks the inputs, shows a progress dialog and asks the
 * view model to update the pen. The outcome comes back through changePasswordResult, which
 * observeFields turns into a toast and then, for a success, an optional upload of the passcode to
 * the server. Once the pen answers, every branch ends by finishing the host activity with a
 * RESULT_OK intent that carries the boolean outcome.
 */
package com.lordevo.router.ui.fragments.password.change_password

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast

import com.lordevo.R
import com.lordevo.databinding.FragmentChangePasswordBinding
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback
import com.lordevo.router.connect.models.BaseModel
import com.lordevo.router.connect.models.ErrorModel
import com.lordevo.router.ui.NotificationHelper
import com.lordevo.router.ui.base.BaseBindingFragment
import com.lordevo.router.ui.base.models.ProgressDialogModel
import com.lordevo.router.ui.customviews.BaseEditText
import com.lordevo.router.utilities.CompareEditTextListener

/**
 * Class-Controller to allow user to change Pen Password. It contains logic of the screen
 * (buttons, inputs and so on)
 * */
class ChangePasswordFragment : BaseBindingFragment<ChangePasswordViewModel, FragmentChangePasswordBinding>(), ChangePasswordContract {

    override fun getLayoutId(): Int = R.layout.fragment_change_password
    override fun initViewModel(savedInstanceState: Bundle?) = initViewModel()
    override fun observeOnFields() = observeFields()

    override fun bindVariables(binding: FragmentChangePasswordBinding) {
        // Passing this as the contract is what routes the layout's button click to
        // onChangeButtonClicked.
        binding.contract = this
        binding.model = viewModel.changePasswordModel
    }

    override fun initUIAfterViewCreated(view: View, savedInstanceState: Bundle?) {
        initListeners()
    }

    /**
     * The checks run in order. A wrong current password in CHANGE mode stops with a toast, and a
     * new password of "0000" is rejected with a validation toast. Only otherwise is the progress
     * shown and the pen update started, and its result arrives later through changePasswordResult.
     */
    override fun onChangeButtonClicked(view: View) {
        if (viewModel.compareCurrentPasswords()) {
            Toast.makeText(activity, R.string.pen_password_current_incorrect, Toast.LENGTH_SHORT).show()
            return
        }
        val newPassword = viewModel.changePasswordModel.newPassword.get()
        if (!viewModel.isPasswordUnsupported()) {
            showPenPasswordProgress()
            // A null new password is passed on as an empty string.
            viewModel.changePassword(newPassword ?: "")
        } else {
            NotificationHelper.showToast(activity, getString(R.string.pen_password_change_validation, newPassword))
        }
    }

    /**
     * Here there is created a listener on new and confirmation new password. It compares
     * them and enables the confirm button when they are equal and 4 characters long.
     * In initTextWatchers there are created watchers hiding the keyboard
     * */
    private fun initListeners() {
        CompareEditTextListener().init(view!!.findViewById<BaseEditText>(R.id.changePasswordNew),
            view!!.findViewById(R.id.changePasswordNewConfirm),
            object : CompareEditTextListener.ComparedCallback {
                override fun arePasswordsEquals(equals: Boolean) {
                    // The button is enabled only when both new fields match and the confirmation
                    // has exactly 4 characters. For example, "1234"/"1234" enables it, while
                    // "123"/"123" or "1234"/"1235" leaves it disabled.
                    val doAllFieldsFilled = if (equals) view!!.findViewById<BaseEditText>(R.id.changePasswordNewConfirm).text?.length == 4 else false
                    view!!.findViewById<Button>(R.id.confirmChangePassword).isEnabled = doAllFieldsFilled
                }
            }
        )
        initTextWatchers()
    }

    private fun initTextWatchers() {
        // Each of the three inputs gets a watcher built with length 4, the same length the confirm
        // button requires.
        view!!.findViewById<BaseEditText>(R.id.changePasswordNew).addTextChangedListener(initHideKeyboardTextWatcher(4))
        view!!.findViewById<BaseEditText>(R.id.changePasswordNewConfirm).addTextChangedListener(initHideKeyboardTextWatcher(4))
        view!!.findViewById<BaseEditText>(R.id.currentPassword).addTextChangedListener(initHideKeyboardTextWatcher(4))
    }

    /**
     * Sends the passcode to the server when it was changed and this is possible,
     * then finishes the activity with the result
     * */
    fun sendPasscodeToTheServer(isChanged: Boolean) {
        // Only a successful change with a stored USER_GUID goes to the server. A failed change, or
        // a missing GUID, finishes right away.
        if (isChanged) {
            if (viewModel.isPossibleToSendPasscode()) {
                showSendPasscodeToServerProgress()
                // Server success and error are handled alike: the dialog is hidden and the
                // activity finishes with the pen result, so a failed upload does not change the
                // reported outcome.
                viewModel.sendPasscode(object : BaseAPIModelResultCallback<BaseModel>() {
                    override fun onApiCallSuccess(model: BaseModel) {
                        viewModel.progressDialogShow.value = ProgressDialogModel(false)
                        finishActivityWithResult(isChanged)
                    }

                    override fun onApiCallError(errorModel: ErrorModel) {
                        viewModel.progressDialogShow.value = ProgressDialogModel(false)
                        finishActivityWithResult(isChanged)
                    }
                })
            } else {
                finishActivityWithResult(isChanged)
            }
        } else {
            finishActivityWithResult(isChanged)
        }
    }

    private fun showMessageByChangedResult(isChanged: Boolean) {
        val message = if (isChanged) R.string.pen_password_change_successfuly else R.string.pen_password_change_failed
        NotificationHelper.showToast(activity, getString(message))
    }

    /**
     * RESULT_OK is set in both cases, and the caller reads the outcome from the
     * passwordChangeResult extra. Nothing happens once the fragment is detached from its activity.
     */
    private fun finishActivityWithResult(isChanged: Boolean) {
        if (activity != null) {
            val returnIntent = Intent()
            returnIntent.putExtra("passwordChangeResult", isChanged)
            activity?.setResult(Activity.RESULT_OK, returnIntent)
            activity?.finish()
        }
    }

    private fun showSendPasscodeToServerProgress() {
        viewModel.progressDialogShow.value = ProgressDialogModel(true, R.string.pen_config_change_password_server)
    }

    private fun showPenPasswordProgress() {
        viewModel.progressDialogShow.value = ProgressDialogModel(true, R.string.pen_password_changing_progress)
    }

    /**
     * Observes the [ChangePasswordViewModel.changePasswordResult] live data
     * and processes incoming results
     * */
    private fun observeFields() {
        viewModel.changePasswordResult.observe(this, Observer<Boolean> {
            // The dialog shown by showPenPasswordProgress is hidden first, and a null value counts
            // as a failure through it == true.
            viewModel.progressDialogShow.value = ProgressDialogModel(false)
            showMessageByChangedResult(it == true)
            sendPasscodeToTheServer(it == true)
        })
    }

    private fun initViewModel() {
        // The view model is created only while an activity and its application are available. The
        // factory hands the application to the view model.
        activity?.application?.run {
            val factory = ChangePasswordViewModelFactory(this)
            viewModel = ViewModelProviders.of(this@ChangePasswordFragment, factory)[ChangePasswordViewModel::class.java]
        }
    }

    /**
     * SETUP applies when the pen has no known current password and CHANGE applies otherwise. The
     * view model picks the mode when it is created.
     */
    enum class ChangeMode { CHANGE, SETUP }
}
