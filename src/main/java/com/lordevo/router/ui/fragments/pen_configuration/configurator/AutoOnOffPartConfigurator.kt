/*
 * Forwards the auto-on switch to the pen: when the user toggles it and a device is connected, a
 * progress dialog shows an on or off message, the view model sends the new state, and either
 * callback hides the dialog again.
 */
package com.lordevo.router.ui.fragments.pen_configuration.configurator

import com.lordevo.R
import com.lordevo.databinding.FragmentPenConfigurationBinding
import com.lordevo.router.neopencontroller.methods_callers.NeoPenAutoOnOfCallback
import com.lordevo.router.ui.base.models.ProgressDialogModel
import com.lordevo.router.ui.fragments.pen_configuration.PenConfigurationViewModel

class AutoOnOffPartConfigurator(
        private val binding: FragmentPenConfigurationBinding,
        var viewModel: PenConfigurationViewModel
) {

    fun initOnAutoOnClickListener() {
        binding.autoPenOnOf.setOnCheckedChangeListener { _, isChecked -> handleAutoOnOff(isChecked) }
    }

    private fun handleAutoOnOff(isAutoOnEnable: Boolean) {
        // With no connected device the toggle changes only the switch: nothing is sent and no
        // dialog appears, so the switch can then differ from the pen.
        if (viewModel.getCountOfConnectedDevices() > 0) {
            // The dialog is shown before the request so that a quick callback cannot hide it
            // before it appears.
            showChangeAutoOn(isAutoOnEnable)
            viewModel.setupAutoOnOff(object : NeoPenAutoOnOfCallback {
                override fun onAutoOnActivated(isOn: Boolean) {
                    viewModel.progressDialogShow.value = ProgressDialogModel(shouldShow = false)
                }

                override fun onMethodCallFailed(message: Int?, messageString: String?) {
                    viewModel.progressDialogShow.value = ProgressDialogModel(shouldShow = false)
                }
            }, isAutoOnEnable)
        }
    }

    /**
     * The message follows the new state: true picks the auto-on text and false the auto-off text.
     */
    private fun showChangeAutoOn(autoOnEnabled: Boolean) {
        var textResId = if (autoOnEnabled) {
            R.string.fragment_neopen_change_auto_on
        } else {
            R.string.fragment_neopen_change_auto_off
        }
        viewModel.progressDialogShow.value = ProgressDialogModel(shouldShow = true, message = textResId)
    }
}
