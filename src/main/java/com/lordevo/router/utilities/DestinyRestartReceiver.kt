/*
 * Restarts the Destiny service five seconds after any broadcast reaches it. onReceive logs whether
 * a context arrived, then posts a delayed task that calls NavigationHelper.startDestinyService,
 * with exceptions caught by avoidException. A null context still schedules the task, and
 * startDestinyService then does nothing.
 */
package com.lordevo.router.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import com.lordevo.router.extensions.avoidException

/** Receiver that starts the Destiny service again after a delay */
class DestinyRestartReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "DestinyRestart"
        private const val START_DELAY : Long = 5000
        const val BASE_INTENT_FILTER = "com.destiny.router.RestartDestiny"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        BaseLogger.logDebugMessage(TAG, "Destiny Service Restart. Context exists ${context != null}")
        // The no-argument Handler uses the looper of the thread running onReceive, which for a
        // receiver is the main thread.
        Handler().postDelayed({
            avoidException(TAG) {
                NavigationHelper.startDestinyService(context)
                BaseLogger.logDebugMessage(TAG, "START SERVICE AGAIN")
            }
        }, START_DELAY )
    }
}
