/*
 * Shows the attach row of the form-details screen. When asked, it also makes the button signal a
 * click by setting a shared LiveData to true for its observers.
 */
package com.lordevo.router.ui.fragments.form_details.configurator

import android.arch.lifecycle.MutableLiveData
import android.view.View
import com.lordevo.databinding.FragmentFormDetailsBinding
import com.lordevo.router.extensions.visible
import com.lordevo.router.ui.customviews.BaseRelativeLayout

class AttachPartConfigurator(binding: FragmentFormDetailsBinding, private var attachButtonClicked: MutableLiveData<Boolean>) {
    private val buttonAttach: BaseRelativeLayout = binding.buttonAttach
    private val lineAttach: View = binding.lineAttach

    fun showAttach(withListener: Boolean) {
        lineAttach.visible()
        buttonAttach.visible()
        // Without a listener, the row becomes visible but the click wiring is skipped. Any
        // clickable state or listener set earlier is left unchanged.
        if (withListener) {
            buttonAttach.isClickable = true
            buttonAttach.setOnClickListener {
                attachButtonClicked.value = true
            }
        }
    }
}
