package com.lordevo.router.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler

class WifiReceiver(var callback: WifiCallback) : BroadcastReceiver() {
    private var startWifiBroadcast = false

    companion object {
        private const val TAG = "WifiReceiver"
        private const val START_WORK_DELAY = 3000L

    }

    init {
        // Ignore broadcasts that arrive right after registration
        Handler().postDelayed( {
            startWifiBroadcast = true
        }, START_WORK_DELAY)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts during the first 3000 ms are dropped, not queued, except the state that
        // Android repeats on registering (the sticky broadcast).
        if (startWifiBroadcast || isInitialStickyBroadcast) {
            // The reported state comes from a connectivity check, and the intent's contents are
            // ignored.
            if (checkInternet(context)) {
                BaseLogger.logDebugMessage(TAG, "Wifi is On")
                callback.onWifiStateChanged(true)
            } else {
                BaseLogger.logDebugMessage(TAG, "Wifi is Off")
                callback.onWifiStateChanged(false)
            }
        }
    }

    private fun checkInternet(context: Context?): Boolean {
        return ConnectionDetector(context).isConnectingToInternet()
    }
}
