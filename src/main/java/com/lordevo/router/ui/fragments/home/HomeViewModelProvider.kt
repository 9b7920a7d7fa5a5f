package com.lordevo.router.ui.fragments.home

import android.app.Application
import android.arch.lifecycle.ViewModel

import com.lordevo.router.ui.base.viewmodel.BaseViewModelFactory

/**
 * This class provides an interface by which the Home Fragment class can invoke the desired ViewModel
 * class. This class should be used only when the caller has a reference of the Activity class
 *
 * @param app Reference of the Application class
 */
class HomeViewModelProvider(private val app: Application): BaseViewModelFactory() {

    /**
     * Each call builds a new HomeViewModel on the Application, so it holds no Activity reference.
     */
    override fun createViewModel(): ViewModel = HomeViewModel(app)
}
