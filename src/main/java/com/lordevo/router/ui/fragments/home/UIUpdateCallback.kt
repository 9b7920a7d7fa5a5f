/*
 * Declares one no-argument hook, onUIUpdated, for listeners to implement.
 */
package com.lordevo.router.ui.fragments.home

interface UIUpdateCallback {
    fun onUIUpdated()
}
