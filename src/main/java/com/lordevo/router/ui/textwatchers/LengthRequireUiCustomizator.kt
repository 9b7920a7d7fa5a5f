/*
 * Marks an EditText as valid or invalid by its background, checking its text length on every
 * change and once at construction.
 */
package com.lordevo.router.ui.textwatchers

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.lordevo.R

class LengthRequireUiCustomizator(private var editText: EditText,
                                  private var length: Int
) {
    init {
        this.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Runs on each keystroke, so the background reflects the text as typed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                configureBackgroundResource(s?.toString())
            }
        })

        // Sets the right background for any text already in the field before the user types.
        configureBackgroundResource(this.editText.text.toString())
    }

    private fun configureBackgroundResource(text: String?) {
        // With length 4, "abc" gets the red background and "abcd" the normal curved one; null text
        // counts as too short.
        if (text != null && text.length >= length) {
            editText.setBackgroundResource(R.drawable.curved_rectangle)
        } else {
            editText.setBackgroundResource(R.drawable.red_rectangle)
        }
    }
}
