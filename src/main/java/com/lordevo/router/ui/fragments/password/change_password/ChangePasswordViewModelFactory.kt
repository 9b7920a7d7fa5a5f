/*
 * Builds ChangePasswordViewModel with the application, for ViewModelProviders to use from
 * ChangePasswordFragment.
 */
package com.lordevo.router.ui.fragments.password.change_password

import android.app.Application
import android.arch.lifecycle.ViewModel

import com.lordevo.router.ui.base.viewmodel.BaseViewModelFactory

class ChangePasswordViewModelFactory(private val app: Application) : BaseViewModelFactory() {
    override fun createViewModel(): ViewModel {
        return ChangePasswordViewModel(app)
    }
}
