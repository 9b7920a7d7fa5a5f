/*
 * Supplies the view model for the main screen: each time the base factory asks for one, it builds
 * a new MainViewModel from the application and the permission helper it was given.
 */
package com.lordevo.router.ui.activity.destiny

import android.app.Application
import android.arch.lifecycle.ViewModel

import com.lordevo.router.ui.base.viewmodel.BaseViewModelFactory
import com.lordevo.router.utilities.permissions.PermissionHelper

/**
 * Factory to provide viewModel for [MainActivity].
 */

class MainViewModelProviderFactory(private val app: Application,
                                   private val permissionHelper: PermissionHelper): BaseViewModelFactory() {
    override fun createViewModel(): ViewModel {
        return MainViewModel(app, permissionHelper)
    }
}
