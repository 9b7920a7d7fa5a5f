/*
 * A factory that builds FormDetailsViewModel instances with the given Application through
 * BaseViewModelFactory's createViewModel hook.
 */
package com.lordevo.router.ui.fragments.form_details

import android.app.Application
import android.arch.lifecycle.ViewModel

import com.lordevo.router.ui.base.viewmodel.BaseViewModelFactory

class FormDetailsViewModelProvider(var app : Application) : BaseViewModelFactory() {

    override fun createViewModel(): ViewModel {
        return FormDetailsViewModel(app)
    }
}
