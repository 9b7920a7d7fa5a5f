/*
 * Inflates the fragment layout through data binding instead of the plain inflater.
 * BaseFragment.onViewCreated calls onBindVariables only after onCreateView has assigned binding,
 * so bindVariables never reads an uninitialized lateinit.
 */
package com.lordevo.router.ui.base

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lordevo.router.ui.base.viewmodel.BaseAndroidViewModel

abstract class BaseBindingFragment<VM : BaseAndroidViewModel, Binding : ViewDataBinding> :
    BaseViewModelFragment<VM>() {

    protected lateinit var binding: Binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated without attaching to the container, because the fragment manager
        // attaches the returned root view itself.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        return binding.root
    }

    override fun onBindVariables() {
        super.onBindVariables()
        bindVariables(binding)
    }

    /** Bind binding variables. */
    abstract fun bindVariables(binding: Binding)
}
