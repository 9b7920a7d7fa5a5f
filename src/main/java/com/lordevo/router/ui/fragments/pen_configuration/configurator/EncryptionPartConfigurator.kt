/*
 * Drives the pen encryption switch. Its visibility depends on whether the controller's encryption
 * helper holds a certificate. A user toggle shows a progress dialog and asks the view model to
 * enable or disable encryption. The result then comes back through showSetEncryptionResult, which
 * hides the dialog and either reverts the switch or shows a success dialog. Programmatic updates
 * go through setEncryptionUiChecked so that they never start a new request.
 */
package com.lordevo.router.ui.fragments.pen_configuration.configurator

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

import com.lordevo.R
import com.lordevo.databinding.FragmentPenConfigurationBinding
import com.lordevo.router.extensions.changeVisibility
import com.lordevo.router.extensions.visible
import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.models.EncryptionModel
import com.lordevo.router.ui.base.models.ProgressDialogModel
import com.lordevo.router.ui.fragments.pen_configuration.PenConfigurationViewModel
import com.lordevo.router.ui.fragments.pen_configuration.contract.PenConfigurationContract
import com.lordevo.router.utilities.UiUtils

class EncryptionPartConfigurator(
        private val context: Context,
        private val binding: FragmentPenConfigurationBinding,
        private var viewModel: PenConfigurationViewModel,
        private var contract: PenConfigurationContract
) {

    fun showSetEncryptionResult(resultSuccess: Boolean?) {
        viewModel.progressDialogShow.value = ProgressDialogModel(shouldShow = false)
        // Only an explicit false counts as failure, so both true and null lead to the success
        // dialog.
        if (resultSuccess == false) {
            Toast.makeText(context, R.string.pen_config_encryption_error, Toast.LENGTH_SHORT).show()
            // Flips the switch back to its state before the failed request, with the listener
            // detached so no new request is started.
            setEncryptionUiChecked(!binding.penEncryption.isChecked)
        } else {
            showEncryptionSuccessSetupDialog()
        }
    }

    fun initEncryption() {
        var encryptionModel: EncryptionModel? = NeoPenController.encryptionHelper.encryptionModel
        // With a certificate the switch is shown. Otherwise it keeps whatever visibility the
        // layout gave it until initUiByCurrentEncryptionState runs.
        if (encryptionModel?.certificate != null) {
            binding.penEncryption.visible()
        }
        setEncryptionOnOffListener()
    }

    private fun setEncryptionOnOffListener() {
        // Each user toggle shows the progress dialog first and then sends the request matching the
        // new checked state.
        binding.penEncryption.setOnCheckedChangeListener { _, isChecked ->
            showEncryptionDialog(isChecked)
            if (isChecked) {
                viewModel.enableEncryption()
            } else {
                viewModel.disableEncryption()
            }
        }
    }

    fun initUiByCurrentEncryptionState(isEnabled: Boolean) {
        setEncryptionUiChecked(isEnabled)
        var encryptionModel: EncryptionModel? = NeoPenController.encryptionHelper.encryptionModel
        if (encryptionModel?.certificate == null) {
            // Without a certificate the switch is shown only while encryption is enabled
            binding.penEncryption.changeVisibility(isEnabled)
        } else {
            binding.penEncryption.visible()
        }
    }

    private fun setEncryptionUiChecked(isChecked: Boolean) {
        // Detaching the listener before setting isChecked stops the change from firing
        // showEncryptionDialog and the enable or disable call. The listener is reattached
        // afterwards.
        binding.penEncryption.setOnCheckedChangeListener(null)
        binding.penEncryption.isChecked = isChecked
        setEncryptionOnOffListener()
    }

    private fun showEncryptionDialog(isOn: Boolean) {
        var textResId = if (isOn) {
            R.string.fragment_neopen_on_encryption
        } else {
            R.string.fragment_neopen_off_encryption
        }
        viewModel.progressDialogShow.value = ProgressDialogModel(shouldShow = true, message = textResId)
    }

    private fun showEncryptionSuccessSetupDialog() {
        // Pressing OK closes the whole configuration fragment through the contract.
        UiUtils.showAlertDialog(
                context,
                context.getString(R.string.pen_config_encryption_set_success),
                context.getString(R.string.pen_config_encryption_set_message),
                false,
                context.getString(R.string.ok),
                DialogInterface.OnClickListener { _, _ -> contract.closeCurrentFragment() })
    }
}
