/*
 * Swaps fragments into one container view through the fragment manager and remembers which
 * fragment it last showed. navigateTo sets the arguments and replaces the container's content,
 * pushing a back stack entry named by the fragment's simple class name. That same name is used as
 * the fragment tag, which is what lets changeCurrentFragment map the top back stack entry back to
 * a fragment. Back presses are forwarded to the remembered fragment when it is a BaseFragment.
 */
package com.lordevo.router.ui.fragments_navigator

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

import com.lordevo.router.extensions.avoidException
import com.lordevo.router.ui.base.BaseFragment

class FragmentsNavigator(private val supportFragmentManager: FragmentManager,
                               private val frameContentId: Int) :
        Navigator {
    companion object {
        private const val TAG = "FragmentsNavigator"
    }

    /**
     * Tracked by this class only; the fragment manager does not update it.
     */
    private var currentActiveFragment: Fragment? = null

    override fun navigateTo(fragment: Fragment, arg: Bundle?, skipBackStack: Boolean) {
        // Asking for the fragment already shown does nothing, so its arguments are not
        // overwritten.
        if (currentActiveFragment != fragment) {
            fragment.arguments = arg

            with(supportFragmentManager.beginTransaction()) {
                replace(frameContentId, fragment, fragment::class.java.simpleName)

                // The first fragment is never put on the back stack, so backing out of it leaves
                // the container rather than showing it empty.
                if (currentActiveFragment != null && !skipBackStack) {
                    addToBackStack(fragment::class.java.simpleName)
                }

                avoidException(TAG, {
                    commitAllowingStateLoss()
                })
                // Set after the commit call, whatever that call's outcome.
                currentActiveFragment = fragment
            }
        }
    }

    override fun pressOnBackInFragment() {
        if (currentActiveFragment != null) {
            currentActiveFragment.let {
                if (it is BaseFragment) {
                    it.onBackPressed()
                }
            }
        }
    }

    /**
     * Popping inclusively from the oldest entry removes every entry, leaving only the first,
     * unstacked fragment.
     */
    override fun clearBackStack() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            val backEntry = supportFragmentManager.getBackStackEntryAt(0)
            supportFragmentManager.popBackStack(backEntry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /**
     * Meant to be called after a pop; with an empty back stack the remembered fragment is left as
     * it was.
     */
    override fun changeCurrentFragment() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            val backEntry = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1)
            val fragmentName = backEntry.name
            // Works because navigateTo uses the class simple name both as the back stack name and
            // as the tag.
            val result = supportFragmentManager.findFragmentByTag(fragmentName)
            if (result is BaseFragment) {
                currentActiveFragment = result
            }
        }
    }
}
