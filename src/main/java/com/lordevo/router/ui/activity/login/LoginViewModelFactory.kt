/*
 * Supplies the base factory with a LoginViewModel built from the application and permission helper
 * given at construction, creating a new instance each time createViewModel is called.
 */
package com.lordevo.router.ui.activity.login

import android.app.Application
import android.arch.lifecycle.ViewModel

import com.lordevo.router.ui.base.viewmodel.BaseViewModelFactory
import com.lordevo.router.utilities.permissions.PermissionHelper

class LoginViewModelFactory(
    private val app: Application,
    private val permissionHelper: PermissionHelper
) : BaseViewModelFactory() {

    override fun createViewModel(): ViewModel {
        return LoginViewModel(app, permissionHelper)
    }
}
