/*
 * Lets the user switch off the pen passcode, then closes the hosting activity with a result. A tap
 * on the button runs onOffPasswordClicked, which checks the typed code against the stored one and
 * calls viewModel.offPassword. The outcome comes back through the offPasswordResult LiveData. The
 * observer shows a toast, may report the change to the server through sendPasscodeToTheServer, and
 * ends in onPasswordOffResult. Each step that waits on the pen or the server turns
 * viewModel.progressDialogShow on and then off again. bindVariables and observeFields read
 * viewModel, so they rely on initViewModel having assigned it first.
 */
package com.lordevo.router.ui.fragments.password.off_password

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.lordevo.R
import com.lordevo.databinding.FragmentOffPasswordBinding
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback
import com.lordevo.router.connect.models.BaseModel
import com.lordevo.router.connect.models.ErrorModel
import com.lordevo.router.ui.NotificationHelper
import com.lordevo.router.ui.base.BaseBindingFragment
import com.lordevo.router.ui.base.models.ProgressDialogModel
import com.lordevo.router.ui.customviews.BaseEditText

/**
 * Class Name: OffPasswordFragment
 * Package: com.lordevo.router.ui.fragments.password.off_password
 */
class OffPasswordFragment : BaseBindingFragment<OffPasswordViewModel, FragmentOffPasswordBinding>(), OffPasswordContract {

    /* ================================================================================================================
          * Fragment override methods
          * ================================================================================================================*/

    override fun getLayoutId(): Int  = R.layout.fragment_off_password

    /**
     * savedInstanceState is ignored; the view model is built through its factory.
     */
    override fun initViewModel(savedInstanceState: Bundle?) {
        initViewModel()
    }

    /**
     * Registers the single observer that drives everything after the pen answers.
     */
    override fun observeOnFields() {
        observeFields()
    }

    /**
     * Gives the layout this fragment as the click contract and the view model's OffPasscodeModel
     * as its data.
     */
    override fun bindVariables(binding: FragmentOffPasswordBinding) {
        with(binding) {
            contract = this@OffPasswordFragment
            model = viewModel.offPasscodeModel
        }
    }

    /**
     * Listeners are attached here because initListeners looks up a view and needs the view to
     * exist.
     */
    override fun initUIAfterViewCreated(view: View, savedInstanceState: Bundle?) {
        initListeners()
    }

    /* ================================================================================================================
          * Private methods
          * ================================================================================================================*/

    private fun initListeners() {
        // Hides the keyboard once the 4-digit passcode has been entered
        view!!.findViewById<BaseEditText>(R.id.currentPassword).addTextChangedListener(initHideKeyboardTextWatcher(4))
    }

    /* ================================================================================================================
          * Interface OffPasswordContract implementation
          * ================================================================================================================*/

    override fun onOffPasswordClicked(view: View) {
        // The check is done locally against the stored passcode; the progress dialog is shown
        // before the pen call so it covers the wait.
        if (viewModel.isPasscodeEqualsToInputted()) {
            showOffPasscodeProgress()
            viewModel.offPassword()
        } else {
            // On a mismatch the pen is never contacted and the activity stays open for another
            // try.
            Toast.makeText(activity, R.string.pen_password_current_incorrect, Toast.LENGTH_SHORT).show()
        }
    }

    /* ================================================================================================================
          * Private methods
          * ================================================================================================================*/

    private fun observeFields() {

        // Bound to the fragment's lifecycle, so no result is delivered while the fragment is
        // stopped or after it is destroyed.
        viewModel.offPasswordResult.observe(this, Observer<Boolean> { result ->

            viewModel.progressDialogShow.value = ProgressDialogModel(false)

            // `result == true` turns a null value into false, so only an explicit true counts as
            // success.
            showMessageByOffedResult(result == true)
            sendPasscodeToTheServer(result == true)
        })
    }

    /**
     * There are three outcomes. If the pen is off and sending is possible, the server is updated
     * and the fragment finishes with true. If the pen is off but sending is not possible, it
     * finishes with true at once. If the pen call failed, it finishes with false.
     */
    fun sendPasscodeToTheServer(isOffed: Boolean) {
        if (isOffed) {
            if (viewModel.isPossibleToSendPasscode()) {
                showSendPasscodeToServerProgress()
                viewModel.sendPasscode(object : BaseAPIModelResultCallback<BaseModel>() {

                    // The pen passcode is already off at this point, so success and error both
                    // finish with true; the server outcome only closes the progress dialog.
                    override fun onApiCallSuccess(model: BaseModel) {
                        viewModel.progressDialogShow.value = ProgressDialogModel(false)
                        onPasswordOffResult(true)
                    }

                    // A server error does not change the result the activity receives.
                    override fun onApiCallError(errorModel: ErrorModel) {
                        viewModel.progressDialogShow.value = ProgressDialogModel(false)
                        onPasswordOffResult(true)
                    }
                })
            } else {
                onPasswordOffResult(true)
            }
        } else {
            onPasswordOffResult(false)
        }
    }

    private fun showSendPasscodeToServerProgress() {
        // The progress dialog message here refers to the server update, unlike the one used for
        // the pen call.
        viewModel.progressDialogShow.value = ProgressDialogModel(true, R.string.pen_config_change_password_server)
    }

    private fun showMessageByOffedResult(isOffed: Boolean) {
        // The toast reports only the pen result; it is shown before any server call starts.
        val message = if (isOffed) R.string.pen_password_off_successfuly else R.string.pen_password_off_failed
        NotificationHelper.showToast(activity, getString(message))
    }

    private fun onPasswordOffResult(isOffed: Boolean) {
        // If the fragment is detached there is no activity, so no result is set and nothing is
        // finished.
        if (activity != null) {

            val intent = Intent()
            // The caller reads "passwordChangeResult" to learn the outcome, because RESULT_OK is
            // returned whether or not the passcode was turned off.
            intent.putExtra("passwordChangeResult", isOffed)

            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    /* ================================================================================================================
         * View model init methods
         * ================================================================================================================*/

    private fun initViewModel() {
        // If no activity is attached, viewModel is left unassigned.
        activity?.let {
            val viewModelProvider: ViewModelProvider.Factory = OffPasswordViewModelProvider(it.application)
            // Scoping to this fragment means the same instance is returned again after a
            // configuration change.
            viewModel = ViewModelProviders
                    .of(this@OffPasswordFragment, viewModelProvider)
                    .get(OffPasswordViewModel::class.java)
        }
    }

    /* ================================================================================================================
          * Private methods
          * ================================================================================================================*/

    private fun showOffPasscodeProgress() {
        // This dialog stays up until the offPasswordResult observer hides it.
        viewModel.progressDialogShow.value = ProgressDialogModel(true, R.string.pen_config_change_password_off)
    }
}
