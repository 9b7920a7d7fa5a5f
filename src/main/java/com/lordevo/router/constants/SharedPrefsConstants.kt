/*
 * Key under which the auto sign-in setting is kept in shared preferences.
 */
package com.lordevo.router.constants

object SharedPrefsConstants {
        const val AUTO_SIGN_IN_ENABLED = "autoSignInEnabled"
}
