/*
 * Ties an input field to a name, which init lowercases in the default locale.
 */
package com.lordevo.router.validation

import android.widget.EditText

data class NotEmptyModel(var editText: EditText, var name: String) {

    init {
        name = name.toLowerCase()
    }
}
