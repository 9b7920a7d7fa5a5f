/*
 * Declares the click handler that the change-password layout binds to.
 */
package com.lordevo.router.ui.fragments.password.change_password

import android.view.View

interface ChangePasswordContract {
    fun onChangeButtonClicked(view: View)
}
