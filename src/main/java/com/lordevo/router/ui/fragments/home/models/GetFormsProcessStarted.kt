/*
 * Observable flag for whether getting forms has started. Construction always resets it to false.
 */
package com.lordevo.router.ui.fragments.home.models

import android.databinding.ObservableField

data class GetFormsProcessStarted(var isStarted: ObservableField<Boolean> = ObservableField()) {
    init {
        isStarted.set(false)
    }
}
