/*
 * Builds a PenConfigurationViewModel for the base factory, passing along the Application instance
 * it holds.
 */
package com.lordevo.router.ui.fragments.pen_configuration

import android.app.Application
import android.arch.lifecycle.ViewModel

import com.lordevo.router.ui.base.viewmodel.BaseViewModelFactory

class PenConfigurationViewModelProvider(var app: Application) : BaseViewModelFactory() {
    override fun createViewModel(): ViewModel {
        return PenConfigurationViewModel(app)
    }
}
