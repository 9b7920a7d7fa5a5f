/*
 * Lets the user enter a pen passcode, sends it for checking through the view model, and reacts to
 * results posted on NeoPenController.penPasscodeHelper.passwordRetryModel. The fragment installs a
 * fresh LiveData on that shared helper field and observes it. A null value means the password was
 * accepted and ends the activity with RESULT_OK. A RetryModel either updates the
 * remaining-attempts label or, when no attempts are left, clears stored passwords and finishes the
 * activity. The shared field is set back to null when the view is destroyed.
 */
package com.lordevo.router.ui.fragments.password.input_password

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.lordevo.R
import com.lordevo.databinding.FragmentInputPasswordBinding
import com.lordevo.router.models.RetryModel
import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.ui.NotificationHelper
import com.lordevo.router.ui.base.BaseBindingFragment
import com.lordevo.router.ui.base.models.ProgressDialogModel
import com.lordevo.router.ui.customviews.BaseEditText

class InputPasswordFragment : BaseBindingFragment<InputPasswordViewModel, FragmentInputPasswordBinding>(),
    InputPasswordContract {

    companion object {
        /**
         * Fallbacks used only when no bundle was passed, giving 10 - 0 = 10 remaining attempts.
         */
        private const val DEFAULT_RETRY_COUNT = 0
        private const val DEFAULT_RESET_COUNT = 10
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_input_password
    }

    override fun initViewModel(savedInstanceState: Bundle?) {
        initViewModel()
    }

    override fun observeOnFields() {
        observeFields()
    }

    override fun bindVariables(binding: FragmentInputPasswordBinding) {
        binding.contract = this
        binding.model = viewModel.inputPasswordModel
    }

    override fun initUIAfterViewCreated(view: View, savedInstanceState: Bundle?) {
        initListeners()
        initRetriesData()
    }

    private fun initListeners() {
        view!!.findViewById<BaseEditText>(R.id.inputPasswordEditText)
                .addTextChangedListener(initHideKeyboardTextWatcher(4))
    }

    override fun onConfirmPasswordClicked(view: View) {
        // The progress dialog opens before the check starts, and the result observer closes it.
        showInputPasscodeDialog()
        viewModel.checkInputPassword()
    }

    private fun observeFields() {
        // A new LiveData must be installed before observing, so each view observes its own
        // instance on the shared helper.
        NeoPenController.penPasscodeHelper.passwordRetryModel = MutableLiveData()
        NeoPenController.penPasscodeHelper.passwordRetryModel?.observe(this, Observer {
            // Every result, success or failure, first hides the progress dialog.
            viewModel.progressDialogShow.value = ProgressDialogModel(false)
            when {
                it == null -> {
                    NotificationHelper.showToast(activity,
                            getString(R.string.pen_password_correct_password))
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }
                else -> checkRetriesCount(it)
            }
        })
    }

    //check if user exceed a limit of incorrect passwords or just set a new count of tries
    private fun checkRetriesCount(model: RetryModel) {
        // With resetCount 10 and retryCount 3, 7 attempts remain. With retryCount 10 the result is
        // 0, which takes the limit branch.
        val attemptsLeft = model.resetCount - model.retryCount
        when {
            attemptsLeft != 0 -> {
                Toast.makeText(activity,
                        R.string.pen_password_incorrect_password,
                        Toast.LENGTH_SHORT).show()
                viewModel.inputPasswordModel.countOfTries.set(getRemainingAttemptsValue(attemptsLeft))
            }

            else -> incorrectPasswordLimit()
        }
    }

    //reset count exceed method
    private fun incorrectPasswordLimit() {
        NotificationHelper.showToast(activity,
                getString(R.string.pen_password_input_failed))
        // Once the limit is reached, stored passwords are cleared through the pen helper before
        // the activity closes.
        viewModel.clearPasswordData()
        activity?.finish()
    }

    private fun initRetriesData() {
        val bundle = arguments?.getBundle("fragmentActivityBundle")
        // getInt returns 0 for a missing key, so these defaults apply only when the bundle itself
        // is null.
        val retryCount = bundle?.getInt("retryCount") ?: DEFAULT_RETRY_COUNT
        val resetCount = bundle?.getInt("resetCount") ?: DEFAULT_RESET_COUNT

        // With no bundle this is 10 - 0, so the label starts at 10 remaining attempts.
        val countOfAttempts = resetCount - retryCount
        viewModel.inputPasswordModel.countOfTries.set(getRemainingAttemptsValue(countOfAttempts))
    }

    private fun getRemainingAttemptsValue(attemptsLeft: Int): String {
        return getString(R.string.pen_password_remaining_attempts, attemptsLeft)
    }

    private fun showInputPasscodeDialog() {
        viewModel.progressDialogShow.value = ProgressDialogModel(true, R.string.pen_password_check_input)
    }

    override fun closeActivity() {
        // Closing from the base class reports a cancel, unlike the RESULT_OK sent on success.
        activity?.setResult(Activity.RESULT_CANCELED)
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the shared helper field so it stops holding this view's LiveData and observer.
        NeoPenController.penPasscodeHelper.passwordRetryModel = null
    }

    private fun initViewModel() {
        // If the fragment has no activity yet, viewModel is left unassigned.
        activity?.run {
            val viewModelFactory = InputPasswordViewModelProvider(application)
            // The view model is scoped to this fragment. The factory is needed because the view
            // model's constructor takes the Application.
            viewModel = ViewModelProviders.of(this@InputPasswordFragment, viewModelFactory)
                    .get(InputPasswordViewModel::class.java)
        }
    }
}
