/*
 * Reacts to broadcast intents by matching the action string and calling NavigationHelper, with the
 * whole dispatch run inside an avoidException block tagged with this class's name.
 */
package com.lordevo.router

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lordevo.router.extensions.avoidException
import com.lordevo.router.utilities.NavigationHelper

/**
 * Starts the Destiny service after boot and stops it on the stop-service action
 */

class NotificationReceiver : BroadcastReceiver() {

    companion object {
        private val TAG = NotificationReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent) {
        avoidException(TAG) {
            // Any other action, including a null one, matches no branch and is ignored.
            when (intent.action) {
                "com.destiny.router.stopservice" -> NavigationHelper.stopDestinyService(context)
                Intent.ACTION_BOOT_COMPLETED -> {
                    NavigationHelper.startDestinyService(context)
                }
            }

        }
    }
}
