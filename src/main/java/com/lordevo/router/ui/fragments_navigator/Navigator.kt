/*
 * Contract for fragment navigation: show a fragment, forward back presses, empty the back stack
 * and resync the current fragment.
 */
package com.lordevo.router.ui.fragments_navigator

import android.os.Bundle
import android.support.v4.app.Fragment

interface Navigator {
    fun navigateTo(fragment: Fragment, arg: Bundle?, skipBackStack: Boolean = false)

    fun pressOnBackInFragment()

    fun clearBackStack()

    fun changeCurrentFragment()
}
