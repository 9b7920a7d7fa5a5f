/*
 * Holds the current passcode in an observable field so data-bound views can read and update it.
 */
package com.lordevo.router.ui.fragments.password.off_password.model

import android.databinding.ObservableField

data class OffPasscodeModel(
        var currentPasscode: ObservableField<String> = ObservableField()
)
