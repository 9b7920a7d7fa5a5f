package com.lordevo.router.ui.fragments.pen_configuration.contract

import android.view.View

/**
 * Declares the pen configuration screen's actions: closing it, renaming the pen, choosing a
 * device.
 */
interface PenConfigurationContract{
	
	// Back Toolbar
	fun closeCurrentFragment()
	
	// User interactions
	fun changePenName(view: View?)
	
	fun chooseDevice(view: View?)
}
