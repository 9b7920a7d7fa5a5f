/*
 * Either hides the discard button or wires it to a confirmation dialog. On confirmation, it
 * disables the button and sets a shared LiveData to true.
 */
package com.lordevo.router.ui.fragments.form_details.configurator

import android.app.AlertDialog
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.view.View
import com.lordevo.R
import com.lordevo.router.extensions.invisible
import com.lordevo.router.ui.fragments.form_details.FormDetailsViewModel

class DiscardFormConfigurator(private var context: Context, private val buttonDiscard: View, private var viewModel: FormDetailsViewModel, private var discardButtonClicked: MutableLiveData<Boolean>) {
    fun discardForm(show: Boolean) {
        if (show) {
            buttonDiscard.isClickable = true
            buttonDiscard.setOnClickListener { v ->
                AlertDialog.Builder(context).apply {
                    // The view model's pgcFileName is appended directly to the warning text, with
                    // no separator added here.
                    setMessage(context.getString(R.string.deleteFormWarningMsg) + viewModel.pgcFileName)
                    // Cancel does nothing and leaves the button enabled, so the dialog can be
                    // opened again.
                    setNegativeButton(R.string.cancel) { dialog, which -> }
                    setNeutralButton(R.string.ok) { dialog, which ->
                        v.isEnabled = false
                        discardButtonClicked.value = true
                    }
                }.show()
            }
        } else {
            buttonDiscard.invisible()
        }
    }
}
