/*
 * Shows or hides the notary row. When the row is shown, it sets the button's click event,
 * clickability and label from the transaction's notary state. A click sets a shared LiveData to
 * true for observers.
 */
package com.lordevo.router.ui.fragments.form_details.configurator

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.view.View
import android.widget.TextView
import com.lordevo.R
import com.lordevo.databinding.FragmentFormDetailsBinding
import com.lordevo.router.database.PenTransactionDAO
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.extensions.changeVisibility
import com.lordevo.router.ui.customviews.BaseRelativeLayout

class NotaryPartConfigurator(binding: FragmentFormDetailsBinding, private val penTransactionBean: PenTransactionBean, private val context: Context, private var notaryButtonClicked: MutableLiveData<Boolean>) {
    private val lineNotary: View = binding.lineNotary
    private val buttonNotary: BaseRelativeLayout = binding.buttonNotary
    private val notaryText: TextView = binding.notaryText

    /**
     * Hiding only changes visibility; the listener and text are set only when the row is shown.
     */
    fun showNotary(show: Boolean) {
        lineNotary.changeVisibility(show)
        buttonNotary.changeVisibility(show)
        if (show) {
            initNotaryPart()
        }
    }

    private fun initNotaryPart() {
        // Setting a click listener makes the view clickable, so clickability is decided afterwards
        // in initNotaryTextAndButton.
        buttonNotary.setOnClickListener {
            notaryButtonClicked.value = true
        }

        initNotaryTextAndButton()
    }

    /**
     * The cases are checked in order. Awaiting notary type keeps the default touch title and a
     * clickable button. Otherwise, a notary client gets a non-clickable button with its own text.
     * Anything else stays clickable with a different text.
     */
    private fun initNotaryTextAndButton() {
        var notaryString = context.getString(R.string.form_details_notary_touch_title)
        if (penTransactionBean.notaryStatus == PenTransactionDAO.NOTARY_STATUS_AWAITING_TYPE) {
            buttonNotary.isClickable = true
        } else if (penTransactionBean.isNotaryClient) {
            buttonNotary.isClickable = false
            notaryString = context.getString(R.string.notary_form_type_dialog_notary_not_contains)
        } else {
            buttonNotary.isClickable = true
            notaryString = context.getString(R.string.notary_form_type_dialog_notary_contains)
        }

        notaryText.text = notaryString
    }
}
