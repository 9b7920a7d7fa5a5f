/*
 * Builds InputPasswordViewModel for ViewModelProviders, passing along the Application its
 * constructor requires.
 */
package com.lordevo.router.ui.fragments.password.input_password

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.lordevo.router.ui.base.viewmodel.BaseViewModelFactory

class InputPasswordViewModelProvider(private val app: Application) : BaseViewModelFactory() {

    override fun createViewModel(): AndroidViewModel {
        return InputPasswordViewModel(app)
    }
}
