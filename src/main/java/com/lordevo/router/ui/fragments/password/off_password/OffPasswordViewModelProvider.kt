/*
 * Supplies OffPasswordViewModel with the Application its constructor needs, for use with
 * ViewModelProviders.
 */
package com.lordevo.router.ui.fragments.password.off_password

import android.app.Application
import android.arch.lifecycle.ViewModel

import com.lordevo.router.ui.base.viewmodel.BaseViewModelFactory

/**
 * Class Name: OffPasswordViewModelProvider
 * Package: com.lordevo.router.ui.fragments.password.off_password
 */
class OffPasswordViewModelProvider(private val app: Application) : BaseViewModelFactory() {
    /**
     * Every call builds a new instance; ViewModelProviders decides when an existing one is reused
     * instead.
     */
    override fun createViewModel(): ViewModel {
        return OffPasswordViewModel(app)
    }
}
