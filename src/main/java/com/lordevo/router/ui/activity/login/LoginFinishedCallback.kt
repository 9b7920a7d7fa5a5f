package com.lordevo.router.ui.activity.login

/**
 * Simple callback that fires when user model saved to database.
 */

interface LoginFinishedCallback {
    fun onLoginFinishedCallback()
}
