/*
 * Adds the view-model step to BaseActivity.onCreate. initializeViewModel runs after the content
 * view is set and before onBindVariables. The subclass must assign viewModel in initViewModel,
 * because observeProgressDialog reads it next and an unassigned lateinit throws. Each progress
 * model either shows a dialog, with its title and message resolved from string resource ids, or
 * hides the dialog when the model is null or shouldShow is false.
 */
package com.lordevo.router.ui.base

import android.arch.lifecycle.Observer
import android.os.Bundle

import com.lordevo.router.ui.base.viewmodel.BaseAndroidViewModel

abstract class BaseViewModelActivity<T : BaseAndroidViewModel> : BaseActivity() {

    //region properties

    protected lateinit var viewModel: T

    //endregion

    //region Lifecycle methods

    override fun initializeViewModel(savedInstanceState: Bundle?) {
        super.initializeViewModel(savedInstanceState)
        // initViewModel must run first, because observeProgressDialog reads viewModel.
        initViewModel(savedInstanceState)
        observeProgressDialog()
    }

    //endregion

    //region ViewModel

    /** Init view model related stuff */
    abstract fun initViewModel(savedInstanceState: Bundle?)

    /** Observer for control progress dialog */
    protected fun observeProgressDialog() {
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
