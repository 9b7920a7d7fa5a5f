/*
 * Reports whether any network on the device is in the connected state, using the
 * ConnectivityManager of the held context.
 */
package com.lordevo.router.utilities

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build

class ConnectionDetector
    (var context: Context?) {
    companion object {
        private const val TAG = "ConnectionDet"
    }

    fun isConnectingToInternet(): Boolean {
        // A null context skips the check and the method returns false.
        context?.let {
            try {
                val conn = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                // From Lollipop on, each network's info is fetched in turn; older versions use the
                // allNetworkInfo array.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    for (network in conn.allNetworks) {
                        val networkInfo = conn.getNetworkInfo(network)
                        // The first connected network ends the search, whatever its type.
                        if (networkInfo?.state == NetworkInfo.State.CONNECTED) {
                            return true
                        }
                    }
                } else {
                    val netInfo = conn.allNetworkInfo
                    if (netInfo != null) {
                        for (nInfo in netInfo) {
                            if (nInfo.state == NetworkInfo.State.CONNECTED) {
                                return true
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                BaseLogger.logError(TAG, e)
            }
        }

        return false
    }
}
