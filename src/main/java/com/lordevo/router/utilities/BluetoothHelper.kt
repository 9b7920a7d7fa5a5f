/*
 * Reads and writes a Bluetooth device's alias by looking up its setAlias and getAliasName methods
 * through reflection at runtime.
 */
package com.lordevo.router.utilities

import android.bluetooth.BluetoothDevice

import com.lordevo.router.extensions.avoidException

object BluetoothHelper {

    private var TAG = "BlthHelp"

    fun setName(device: BluetoothDevice, newName: String) {
        // The reflective lookup and call run inside avoidException with this tag.
        avoidException(TAG, {
            val method = device.javaClass.getMethod("setAlias", String::class.java)
            if (method != null) {
                method.invoke(device, newName)
            }
        })
    }

    fun getName(device: BluetoothDevice): String {
        // Starts from the device name and is replaced only if the reflective alias call completes.
        var deviceAlias = device.name
        avoidException(TAG, {
            val method = device.javaClass.getMethod("getAliasName")
            if (method != null) {
                deviceAlias = method.invoke(device) as String
            }
        })

        return deviceAlias
    }
}
