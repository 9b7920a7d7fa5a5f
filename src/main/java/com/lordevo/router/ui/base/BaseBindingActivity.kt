/*
 * Replaces the plain content view with a data-binding layout. BaseActivity.onCreate calls
 * initContentView, then initializeViewModel, then onBindVariables, so bindVariables always gets an
 * assigned binding and an initialized view model.
 */
package com.lordevo.router.ui.base

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding

import com.lordevo.router.ui.base.viewmodel.BaseAndroidViewModel

abstract class BaseBindingActivity<VM : BaseAndroidViewModel, Binding : ViewDataBinding> :
    BaseViewModelActivity<VM>() {

    protected lateinit var binding: Binding

    override fun initContentView(layoutId: Int) {
        binding = DataBindingUtil.setContentView(this, layoutId)
    }

    override fun onBindVariables() {
        super.onBindVariables()
        binding.lifecycleOwner = this
        bindVariables(binding)
    }

    /** Bind binding variables. */
    abstract fun bindVariables(binding: Binding)
}
