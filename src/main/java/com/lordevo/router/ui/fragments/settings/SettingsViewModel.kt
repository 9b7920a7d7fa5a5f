/*
 * Backs the settings screen. It forwards UI setup and spinner choices to an optional
 * ScreenConfigurator and runs login and logout through async callers, which receive the
 * application in a WeakReference. Each configurator call goes through null-safe chains, so it does
 * nothing until screenConfigurator and the relevant sub-configurator are set. Login chooses its
 * route from locally stored user data, and logout blanks the saved settings that the login route
 * reads.
 */
package com.lordevo.router.ui.fragments.settings

import android.app.Application

import com.lordevo.router.connect.apicallers.async.ConnectionAsyncCaller
import com.lordevo.router.connect.apicallers.async.LoginAsyncCaller
import com.lordevo.router.connect.apicallers.async.LogoutUserAsyncCaller
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback
import com.lordevo.router.connect.models.BaseModel
import com.lordevo.router.connect.models.ErrorModel
import com.lordevo.router.connect.models.LoginModel
import com.lordevo.router.database.NotaryUserDAO
import com.lordevo.router.database.SavedSettingsDAO
import com.lordevo.router.service.DestinyService
import com.lordevo.router.ui.base.viewmodel.BaseAndroidViewModel
import com.lordevo.router.ui.fragments.settings.configurator.ScreenConfigurator
import com.lordevo.router.utilities.SharedPrefsUtils

import java.lang.ref.WeakReference

class SettingsViewModel(private val app: Application) : BaseAndroidViewModel(app){
	
	/**
	 * Assigned from outside this class. While it is null, configureUI and every refresh and select
	 * method below do nothing.
	 */
	var screenConfigurator: ScreenConfigurator? = null
	
	fun configureUI(){
		screenConfigurator?.configure()
	}
	
	// User interactions
	fun loginUser(callback: BaseAPIModelResultCallback<LoginModel>){
		// A stored notary user for the current phone number decides the route. Without one, the
		// saved login and password are sent to LoginAsyncCaller; with one, ConnectionAsyncCaller
		// runs with the same callback.
		val user = NotaryUserDAO().getNotaryUser(DestinyService.phoneData.number, app)
		if(user == null){
			val login = SavedSettingsDAO().getSettingCheck(app, "USER_LOGIN")
			val password = SavedSettingsDAO().getSettingCheck(app, "USER_PASSWORD")
			LoginAsyncCaller(
				WeakReference(app),
				callback,
				login,
				password
			).execute()
		}
		else{
			ConnectionAsyncCaller(WeakReference(app), callback).execute()
		}
	}
	
	// Pen configuration screen
	fun refreshNeoPenDetails(){
		screenConfigurator?.penVersionConfigurator?.refreshNeoPenDetails()
	}
	
	// Neo Pen User Interactions
	fun selectAttachVersion(selectValue: String){
		// selectValue is passed unchanged to the attach configurator's onItemSelected. The two
		// methods below do the same for attach quality and pen version.
		screenConfigurator?.settingsAttachConfigurator?.onItemSelected(selectValue)
	}
	
	// Neo Pen User Interactions
	fun selectAttachQualityVersion(selectValue: String){
		screenConfigurator?.settingsAttachQualityConfigurator?.onItemSelected(selectValue)
	}
	
	// Neo Pen User Interactions
	fun selectPenVersion(selectValue: String){
		screenConfigurator?.settingsPenVersionConfigurator?.onItemSelected(selectValue)
	}
	
	/**
	 * Logs the user out of the device on the server, then overwrites the saved credentials, GUID
	 * and phone number and turns auto sign-in off; it does not touch the NotaryUserDAO record that
	 * loginUser checks first.
	 */
	fun logOut(){
		// Both callbacks are empty, so the server's answer is ignored, and the local clearing
		// below does not depend on it.
		LogoutUserAsyncCaller(WeakReference(app), object : BaseAPIModelResultCallback<BaseModel>() {
			override fun onApiCallSuccess(model: BaseModel) {}
			override fun onApiCallError(errorModel: ErrorModel) {}
		}).execute()
		SavedSettingsDAO().apply {
			saveSetting(app, "USER_LOGIN", "")
			saveSetting(app, "USER_PASSWORD", "")
			saveSetting(app, "USER_GUID", "")
			saveSetting(app, "PHONE_NUMBER", "")
		}
		SharedPrefsUtils.setBooleanPreference(app, "autoSignInEnabled", false)
	}
}
