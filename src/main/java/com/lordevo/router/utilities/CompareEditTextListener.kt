/*
 * Watches two EditText fields and reports through ComparedCallback whether their texts match,
 * after every change to either field. Each watcher compares its field's new text with the other
 * field's current text, so the result is fresh whichever field was edited. Nothing is reported
 * until one of the fields changes.
 */
package com.lordevo.router.utilities

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class CompareEditTextListener {

    /**
     * Adds listeners each time it is called, so calling it twice on the same fields adds a second
     * set of callbacks.
     */
    fun init(firstText: EditText, secondText: EditText,callback:ComparedCallback) {
        firstText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The callback fires on every change, not only when the result flips.
                compareTexts(s, secondText.text.toString(),callback)
            }

        })

        secondText.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                compareTexts(s, firstText.text.toString(),callback)
            }
        })
    }

    private fun compareTexts(first: CharSequence?,
                             second: String?,
                             compareCallback: ComparedCallback) {
        // "abc" against "ab" gives false; typing "c" into the second field gives true. Two empty
        // fields also count as equal.
        if (first != null && second != null && first.toString() == second) {
            compareCallback.arePasswordsEquals(true)
        } else {
            compareCallback.arePasswordsEquals(false)
        }
    }

    interface ComparedCallback {
        fun arePasswordsEquals(areEquals: Boolean)
    }
}
