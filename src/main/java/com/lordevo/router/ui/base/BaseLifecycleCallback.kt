package com.lordevo.router.ui.base

/**
 * Notification on application lifecycle events.
 */
interface BaseLifecycleCallback {

    /**
     * Both are called when the whole application changes between foreground and background.
     */
    fun onAppForegrounded()
    fun onAppBackgrounded()
}
