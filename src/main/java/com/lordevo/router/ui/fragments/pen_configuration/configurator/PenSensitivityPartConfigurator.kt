/*
 * Reads the level chosen in the sensitivity spinner of the pen configuration binding and asks the
 * view model to apply it to the pen. The request is sent only while at least one device is
 * connected. Both the success callback and the failure callback set progressDialogShow to
 * ProgressDialogModel(false).
 */
package com.lordevo.router.ui.fragments.pen_configuration.configurator

import com.lordevo.databinding.FragmentPenConfigurationBinding
import com.lordevo.router.neopencontroller.methods_callers.NeoPenSensitivityCallback
import com.lordevo.router.ui.base.models.ProgressDialogModel
import com.lordevo.router.ui.fragments.pen_configuration.PenConfigurationViewModel

class PenSensitivityPartConfigurator(
	private val binding: FragmentPenConfigurationBinding,
	var viewModel: PenConfigurationViewModel
){
	// Interactions with Pen
	fun initOnPenSensitivitySelectedItemListener(){
		binding.penConfiguratioSensitivity.apply {
			// The current selection is read once, when this method is called, and its text must
			// parse as a Short. For example, "3" gives level 3, while text that is not a number
			// throws NumberFormatException.
			var level: Short = selectedItem.toString().toShort()
			handlePenSensitivity(level)
		}
	}
	
	// Pen Sensitivity
	private fun handlePenSensitivity(level: Short){
		viewModel.apply {
			// With no connected devices nothing is sent, so neither callback runs.
			if(getCountOfConnectedDevices() > 0){
				setUpPenSensitivity(object : NeoPenSensitivityCallback {
					override fun onPenSensitivity(level: Short){
						progressDialogShow.value =
							ProgressDialogModel(false)
					}
					
					override fun onMethodCallFailed(message: Int?, messageString: String?){
						progressDialogShow.value =
							ProgressDialogModel(false)
					}
				}, level)
			}
		}
	}
}
