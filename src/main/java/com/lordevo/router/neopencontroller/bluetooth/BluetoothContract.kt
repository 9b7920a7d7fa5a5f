/*
 * Declares the Bluetooth operations for neo pens: starting and stopping the watch for paired pens,
 * renaming and naming pens by index or address, and listing the devices.
 */
package com.lordevo.router.neopencontroller.bluetooth

import android.bluetooth.BluetoothDevice

interface BluetoothContract {
    fun startWatchingForPens()

    fun stopWatchingForPens()

    fun renameDevice(deviceIndex: Int, newName: String): Boolean

    fun getPenName(mac: String): String?

    fun getPenNameByAddress(address: String): String

    fun getPenNameByIndex(deviceIndex: Int): String

    fun getCurrentDevice(deviceIndex: Int): BluetoothDevice?

    fun checkBluetooth(): Boolean

    fun getConnectedDevices(): ArrayList<String>

    fun getPairedDevices(): List<BluetoothDevice>
}
