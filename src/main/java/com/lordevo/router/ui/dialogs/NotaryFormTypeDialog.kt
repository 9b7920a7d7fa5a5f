/*
 * Shows three answer options about a notary form and reports the tapped one through
 * INotaryFormTypeDelegate. The layout is inflated in onCreateView and wired in initUi once the
 * view exists. The notaryClient text is built from three strings, with the middle one in bold.
 */
package com.lordevo.router.ui.dialogs

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lordevo.R

class NotaryFormTypeDialog : DialogFragment() {
    private var delegate: INotaryFormTypeDelegate? = null

    fun setDelegate(delegate: INotaryFormTypeDelegate) {
        this.delegate = delegate
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_notary_form_types, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    private fun initUi() {
        val yes = "${getString(R.string.notary_form_type_dialog_yes)} "
        val boldText = getString(R.string.notary_form_type_dialog_no)
        val contains = " ${getString(R.string.notary_form_type_dialog_contain)}"
        val question = SpannableStringBuilder()
        question.append(yes + boldText + contains)
        // The bold span covers exactly the middle string. For example, with a first part of length
        // 4 and a middle of length 2, it spans indices 4 to 6.
        question.setSpan(StyleSpan(Typeface.BOLD), yes.length, yes.length + boldText.length, 0)

        // view is non-null here because initUi runs from onViewCreated.
        val notaryClient = view!!.findViewById<TextView>(R.id.notaryClient)
        notaryClient.text = question

        // Each option dismisses the dialog only after calling its delegate method, so with no
        // delegate set a tap leaves the dialog open. Cancel always dismisses.
        view!!.findViewById<TextView>(R.id.notNotary).setOnClickListener {
            delegate?.let {
                it.returnedNotNotary()
                dismiss()
            }
        }

        view!!.findViewById<TextView>(R.id.notaryClient)
            .setOnClickListener {
                delegate?.let {
                    it.returnedNotaryClient()
                    dismiss()
                }
            }

        view!!.findViewById<TextView>(R.id.notaryNotary).setOnClickListener {
            delegate?.let {
                it.returnedNotaryNotary()
                dismiss()
            }
        }

        view!!.findViewById<TextView>(R.id.cancelNotary).setOnClickListener {
            dismiss()
        }
    }

    interface INotaryFormTypeDelegate {
        fun returnedNotNotary()
        fun returnedNotaryClient()
        fun returnedNotaryNotary()
    }
}
