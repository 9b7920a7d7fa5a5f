/*
 * Checks each field in the list for empty text and reports the names of the empty ones.
 */
package com.lordevo.router.validation

import android.text.TextUtils

class NotEmptyDataValidator(private val list: List<NotEmptyModel>) : BaseValidator {

    override fun validate(): String? {
        val listErrors: MutableList<String> = mutableListOf()
        for (notEmptyModel in list) {
            if(TextUtils.isEmpty(notEmptyModel.editText.text)) {
                listErrors.add(notEmptyModel.name)
            }
        }
        // Null means every field had text; otherwise the names are joined with ", ", for example
        // "email, password".
        if(listErrors.isEmpty()) {
            return null
        }
        return listErrors.joinToString()
    }
}
