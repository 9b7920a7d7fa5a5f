package com.lordevo.router.ui.activity.login

import android.view.View

/**
 * Login activity contract.
 */

interface LoginActivityContract {
    /**
     * Triggers when login button is clicked.
     */
    fun onLoginButtonClicked(view: View)

}
