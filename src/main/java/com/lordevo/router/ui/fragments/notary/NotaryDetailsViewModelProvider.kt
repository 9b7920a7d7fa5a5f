/*
 * Factory that gives NotaryDetailsViewModel the Application it needs for resource strings.
 */
package com.lordevo.router.ui.fragments.notary

import android.app.Application
import android.arch.lifecycle.AndroidViewModel

import com.lordevo.router.ui.base.viewmodel.BaseViewModelFactory

class NotaryDetailsViewModelProvider(private var app: Application): BaseViewModelFactory() {

    override fun createViewModel(): AndroidViewModel {
        return NotaryDetailsViewModel(app)
    }

}
