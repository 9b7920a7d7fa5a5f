/*
 * Forwards the beep switch to the pen: when the user toggles it and a device is connected, a
 * progress dialog shows a beep on or off message, the view model sends the new state, and either
 * callback hides the dialog again.
 */
package com.lordevo.router.ui.fragments.pen_configuration.configurator

import com.lordevo.R
import com.lordevo.databinding.FragmentPenConfigurationBinding
import com.lordevo.router.neopencontroller.methods_callers.NeoPenBeepOnOffCallback
import com.lordevo.router.ui.base.models.ProgressDialogModel
import com.lordevo.router.ui.fragments.pen_configuration.PenConfigurationViewModel

class BeepOnOffPartConfigurator(
        private val binding: FragmentPenConfigurationBinding,
        var viewModel: PenConfigurationViewModel
) {

    fun initOnBeepOnClickListener() {
        binding.autoPenBeepOnOff.setOnCheckedChangeListener { _, isChecked -> handleBeepOnOff(isChecked) }
    }

    private fun handleBeepOnOff(isBeepOnEnable: Boolean) {
        // With zero connected devices the toggle stays local and nothing is sent, so the switch
        // can then differ from the pen.
        if (viewModel.getCountOfConnectedDevices() > 0) {
            showChangeAutoOn(isBeepOnEnable)
            viewModel.setuBeepOnOff(object : NeoPenBeepOnOffCallback {
                override fun onBeepOnActivated(isOn: Boolean) {
                    viewModel.progressDialogShow.value = ProgressDialogModel(shouldShow = false)
                }

                override fun onMethodCallFailed(message: Int?, messageString: String?) {
                    viewModel.progressDialogShow.value = ProgressDialogModel(shouldShow = false)
                }
            }, isBeepOnEnable)
        }
    }

    /**
     * Despite its name, this picks the beep texts: true gives the beep-on message and false the
     * beep-off message.
     */
    private fun showChangeAutoOn(beeOnEnabled: Boolean) {
        var textResId = if (beeOnEnabled) {
            R.string.fragment_neopen_change_beep_on
        } else {
            R.string.fragment_neopen_change_beep_off
        }
        viewModel.progressDialogShow.value = ProgressDialogModel(shouldShow = true, message = textResId)
    }
}
