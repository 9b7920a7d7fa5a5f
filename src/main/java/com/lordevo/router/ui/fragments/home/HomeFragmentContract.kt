package com.lordevo.router.ui.fragments.home

import android.view.View

import com.lordevo.router.enums.HistoryType

/**
 * This is the contract that needs to be implemented by a fragment so that once events from the
 * corresponding binding class are fired, those can be listened.
 */
interface HomeFragmentContract {

    /**
     * Each method gets the View that fired the binding event; historyType selects which history
     * list to open.
     */
    fun navigateToHistoryFragment(view: View, historyType: HistoryType)

    fun navigateToSettingsFragment(view: View)

    fun onRetrieveFormsClicked(view: View)

    fun showVersionName(view: View)
}
