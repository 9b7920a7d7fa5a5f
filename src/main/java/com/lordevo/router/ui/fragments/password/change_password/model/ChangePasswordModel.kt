/*
 * Holds the change-password screen's state: the current change mode plus current, new and
 * confirmed password fields, each an empty ObservableField by default.
 */
package com.lordevo.router.ui.fragments.password.change_password.model

import android.databinding.ObservableField
import com.lordevo.router.ui.fragments.password.change_password.ChangePasswordFragment

data class ChangePasswordModel(

        var currentMode: ChangePasswordFragment.ChangeMode,
        var currentPassword: ObservableField<String> = ObservableField(),
        var newPassword: ObservableField<String> = ObservableField(),
        var confirmedPassword: ObservableField<String> = ObservableField())
