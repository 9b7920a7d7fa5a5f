/*
 * Holds the six part configurators of the pen configuration screen and passes screen-level events
 * on to them. UI setup and activity results reach only the passcode part, and each call is skipped
 * when that part is null; the encryption part may also be null.
 */
package com.lordevo.router.ui.fragments.pen_configuration.configurator

import android.content.Intent

class PenConfigurationUiHelper(
	var autoOnOffPartConfigurator: AutoOnOffPartConfigurator,
	var beepOnOffPartConfigurator: BeepOnOffPartConfigurator,
	var autoShutdownTimePartConfigurator: AutoShutdownTimePartConfigurator,
	var penSensitivityPartConfigurator: PenSensitivityPartConfigurator,
	var encryptionPartConfigurator: EncryptionPartConfigurator?,
	var passcodePartConfigurator: PasscodePartConfigurator?
){
	// UI Setup
	fun initialUiSetup(){
		passcodePartConfigurator?.showPasswordCheckbox()
	}
	
	fun checkOnActivityResult(requestCode: Int, data: Intent){
		passcodePartConfigurator?.apply {
			checkOnActivityResult(requestCode, data)
		}
	}
	
	/**
	 * Unlike checkOnActivityResult, data may be null here and is handed on unchanged.
	 */
	fun checkOnActivityCanceledResult(requestCode: Int, data: Intent?){
		passcodePartConfigurator?.apply {
			checkOnActivityCanceledResult(requestCode, data)
		}
	}
}
