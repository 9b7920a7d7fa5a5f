/*
 * WifiReceiver calls its one method with true when its connection check succeeds, otherwise false.
 */
package com.lordevo.router.utilities

interface WifiCallback {
    fun onWifiStateChanged(isOn: Boolean)
}
