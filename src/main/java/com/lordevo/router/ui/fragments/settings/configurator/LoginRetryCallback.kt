/*
 * Called by PhoneRetryConfigurator after a changed phone number is sent for verification.
 */
package com.lordevo.router.ui.fragments.settings.configurator

interface LoginRetryCallback {
  fun onLoginRetry()
}
