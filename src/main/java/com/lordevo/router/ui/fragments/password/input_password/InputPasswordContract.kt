/*
 * Declares the confirm-click handler the fragment binds into its layout.
 */
package com.lordevo.router.ui.fragments.password.input_password

import android.view.View

interface InputPasswordContract {
    fun onConfirmPasswordClicked(view: View)
}
