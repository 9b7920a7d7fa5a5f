/*
 * Builds intents that send the user back to the login screen or that start or stop DestinyService.
 * Every public method does nothing when given a null context. The three service methods differ
 * only in the intent action.
 */
package com.lordevo.router.utilities

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import com.lordevo.router.database.SavedSettingsDAO
import com.lordevo.router.service.DestinyService
import com.lordevo.router.ui.activity.login.LoginActivity

object NavigationHelper {

	/**
	 * With a null context nothing happens. Otherwise stored credentials are cleared before the
	 * login screen opens with the "tokenExpired" extra, in a new task when called from the
	 * service's uploads.
	 */
	fun startLoginActivityWithExpiredToken(context : Context?)
	{
		context?.let {
			clearUserData(it)
			val intent = Intent(it, LoginActivity::class.java)
			intent.putExtra("tokenExpired", true)
			// A service or application context cannot start an activity without
			// FLAG_ACTIVITY_NEW_TASK, so the flag is always added here.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			it.startActivity(intent)
		}

	}

	/** Clear user settings */
	private fun clearUserData(context: Context) {
		// Auto sign-in is switched off, and the stored login, password and GUID settings are
		// overwritten rather than removed.
		SharedPrefsUtils.setBooleanPreference(context, "autoSignInEnabled", false)
		val savedSettings = SavedSettingsDAO()
		savedSettings.saveSetting(context, "USER_LOGIN", "")
		savedSettings.saveSetting(context, "USER_PASSWORD", "")
		savedSettings.saveSetting(context, "USER_GUID", "")
	}

	fun startCloseableDestinyService(appContext: Context?) {
		appContext?.let {
			val intent = Intent(it, DestinyService::class.java)
			intent.action = "com.destiny.router.startservice.cancelable"
			ContextCompat.startForegroundService(it, intent)
		}
	}

	fun startDestinyService(appContext: Context?) {
		appContext?.let {
			val intent = Intent(it, DestinyService::class.java)
			intent.action = "com.destiny.router.startservice"
			ContextCompat.startForegroundService(it, intent)
		}
	}

	fun stopDestinyService(appContext: Context?) {
		appContext?.let {
			val intent = Intent(it, DestinyService::class.java)
			// Stopping also goes through startForegroundService, so the service gets the stop as
			// an action in its start intent rather than through stopService. On Android 8 and
			// later, the service must call startForeground shortly after each of these three
			// calls.
			intent.action = "com.destiny.router.stopservice"
			ContextCompat.startForegroundService(it, intent)
		}
	}

}
