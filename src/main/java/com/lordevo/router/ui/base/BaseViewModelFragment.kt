/*
 * Creates and observes the view model in onCreate, before the fragment view exists. initViewModel
 * must assign viewModel, then the progress-dialog observer is attached, then observeOnFields runs.
 * Observers use the fragment itself as lifecycle owner, so they stay registered until the fragment
 * is destroyed, not just its view. Progress models are handled as in the activity version, showing
 * or hiding the dialog.
 */
package com.lordevo.router.ui.base

import android.arch.lifecycle.Observer
import android.os.Bundle

import com.lordevo.router.ui.base.viewmodel.BaseAndroidViewModel

abstract class BaseViewModelFragment<T : BaseAndroidViewModel> : BaseFragment() {

    //region properties

    lateinit var viewModel: T
        /**
         * Anyone may read viewModel, but only subclasses can assign it.
         */
        protected set

    //endregion

    //region Lifecycle methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The assignment made here must happen before either observe call reads viewModel.
        initViewModel(savedInstanceState)
        observeProgressDialog()
        observeOnFields()
    }

    abstract fun initViewModel(savedInstanceState: Bundle?)

    abstract fun observeOnFields()

    //endregion

    //region ViewModel

    /** Observer for control progress dialog */
    private fun observeProgressDialog() {
        viewModel.progressDialogShow.observe(
            this,
            Observer { pogressDialogModel ->
                if (pogressDialogModel != null && pogressDialogModel.shouldShow) {
                    val title = getString(pogressDialogModel.title)
                    val message = getString(pogressDialogModel.message)
                    showProgressDialog(title, message, pogressDialogModel.cancelable)
                } else {
                    hideProgressDialog()
                }
            })
    }

    //endregion
}
