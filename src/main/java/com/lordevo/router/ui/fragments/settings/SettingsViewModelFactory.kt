/*
 * Supplies the settings view model: the base factory's createViewModel hook returns a new
 * SettingsViewModel bound to the given Application.
 */
package com.lordevo.router.ui.fragments.settings

import android.app.Application
import android.arch.lifecycle.ViewModel

import com.lordevo.router.ui.base.viewmodel.BaseViewModelFactory

class SettingsViewModelFactory(
	private val app: Application
) : BaseViewModelFactory(){
	override fun createViewModel(): ViewModel{ return SettingsViewModel(app) }
}
