/*
 * Sends an auto-shutdown time in minutes to the pen, read from the spinner's current selection
 * each time the init method is called. No listener is registered here, so later selections are
 * sent only if the method is called again.
 */
package com.lordevo.router.ui.fragments.pen_configuration.configurator

import com.lordevo.databinding.FragmentPenConfigurationBinding
import com.lordevo.router.neopencontroller.methods_callers.NeoPenAutoShutdownTimeCallback
import com.lordevo.router.ui.base.models.ProgressDialogModel
import com.lordevo.router.ui.fragments.pen_configuration.PenConfigurationViewModel

class AutoShutdownTimePartConfigurator(
        private val binding: FragmentPenConfigurationBinding,
        var viewModel: PenConfigurationViewModel
) {

    fun initOnAutoShutdownTimeSelectedItemListener() {
        binding.penConfigurationAutoOffTime.selectedItem
        // toShort throws NumberFormatException when the selected text is not a whole number within
        // Short range, for example "abc" or "40000".
        handleAutoShutdownTime(binding.penConfigurationAutoOffTime.selectedItem.toString().toShort())
    }

    private fun handleAutoShutdownTime(minute: Short) {
        // Nothing is sent when no device is connected. Both callbacks only hide the progress
        // dialog and do not change the spinner.
        if (viewModel.getCountOfConnectedDevices() > 0) {
            viewModel.setuAutoShutdownTime(object : NeoPenAutoShutdownTimeCallback {
                override fun onAutoShutdownTime(minute: Short) {
                    viewModel.progressDialogShow.value = ProgressDialogModel(shouldShow = false)
                }

                override fun onMethodCallFailed(message: Int?, messageString: String?) {
                    viewModel.progressDialogShow.value = ProgressDialogModel(shouldShow = false)
                }
            }, minute)
        }
    }
}
