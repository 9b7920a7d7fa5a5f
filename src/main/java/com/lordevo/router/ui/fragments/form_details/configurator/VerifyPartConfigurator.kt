/*
 * Reveals the verify divider and button on the form-details screen. Taps are reported by setting
 * the shared verifyButtonClicked LiveData to true, which the code holding that LiveData can
 * observe.
 */
package com.lordevo.router.ui.fragments.form_details.configurator

import android.arch.lifecycle.MutableLiveData
import android.view.View
import com.lordevo.databinding.FragmentFormDetailsBinding
import com.lordevo.router.extensions.visible
import com.lordevo.router.ui.customviews.BaseRelativeLayout

class VerifyPartConfigurator(binding: FragmentFormDetailsBinding, var verifyButtonClicked: MutableLiveData<Boolean>) {

    private var lineVerify: View = binding.lineVerify
    private var buttonVerify: BaseRelativeLayout = binding.buttonVerify

    fun showVerify() {
        lineVerify.visible()
        buttonVerify.visible()
        buttonVerify.isClickable = true
        // Each call replaces the previous listener rather than adding another one.
        buttonVerify.setOnClickListener { verifyButtonClicked.value = true }
    }
}
