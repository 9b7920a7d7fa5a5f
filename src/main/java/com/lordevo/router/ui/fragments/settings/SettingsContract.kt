package com.lordevo.router.ui.fragments.settings

import android.view.View
import android.widget.AdapterView

/**
 * Declares the settings screen's handlers: logout, opening pen configuration, and spinner item
 * selection with AdapterView's usual parameters.
 */
interface SettingsContract{
	
	// User interactions
	fun onLogoutButtonClicked(view: View?)
	
	fun onPenConfigurationClicked(view: View?)
	
	// Neo Pen User Interactions
	fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
}
