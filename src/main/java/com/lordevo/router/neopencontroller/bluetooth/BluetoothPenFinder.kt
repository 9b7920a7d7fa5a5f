package com.lordevo.router.neopencontroller.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread

import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.UiUpdater
import com.lordevo.router.utilities.BluetoothHelper

import java.lang.ref.WeakReference

/**
 * Watches the paired Bluetooth devices for neo pens,
 * connects to new ones and looks up their names.
 */
class BluetoothPenFinder(context: Context) : BluetoothContract {
    /**
     * MAC addresses of pens found by the last poll; a pen absent here is connected when it next
     * appears.
     */
    private var connectedDevices = ArrayList<String>()
    private var pairedDevices: List<BluetoothDevice> = ArrayList()

    // Reference to context to avoid memory leaks
    private val contextRef: WeakReference<Context> = WeakReference(context)

    // Watcher threads
    internal var pairedThread = HandlerThread("PairedThread").apply {
        start()
    }
    /**
     * Uses the looper of pairedThread, so each poll runs off the calling thread.
     */
    internal var checkPairedHandler = Handler(pairedThread.looper)

    // Cleared by stopWatchingForPens so a poll that is already running does not post itself again
    @Volatile
    private var watching = false

    internal var checkPairedRunnable = object : Runnable {
        override fun run() {
            if (!watching) return
            if (checkBluetooth()) {
                val bluetoothAdapter: BluetoothAdapter? = initBluetoothAdapter()
                val tempDevices = bluetoothAdapter?.bondedDevices

                // Null also results when the context has been collected; retry after 10 s instead
                // of 500 ms.
                if (tempDevices == null) {
                    // No adapter or bonded device list available
                    checkPairedHandler.postDelayed(this, CHECK_BLUETOOTH_PAIRED_DEVICE_LONG_DELAY)
                    return
                }

                // When tempDevices is empty but pens were known, fall through so the lists are
                // cleared and the UI refreshed.
                if (tempDevices.isEmpty() && pairedDevices.isEmpty()) {
                    // Nothing paired yet, check again shortly
                    checkPairedHandler.postDelayed(this, CHECK_BLUETOOTH_PAIRED_DEVICE_DELAY)
                    return
                }

                // Collect the paired neo pens
                val tempAddressList: ArrayList<String> = ArrayList()
                val tempDeviceList: ArrayList<BluetoothDevice> = ArrayList()
                // For example, 9C:7B:D2:02:... passes, while 9C:7B:D2:01:... is excluded despite
                // sharing the allowed prefix.
                for (pairedDevice in tempDevices) {
                    // Make sure device is a neo pen, otherwise don't care
                    if ((pairedDevice.address.startsWith(ALLOWED_MAC_PREFIX)) &&
                        (!pairedDevice.address.startsWith(DENIED_MAC_PREFIX))
                    ) {
                        // Both lists get the same pens in the same order, so index i refers to one
                        // pen in each.
                        tempAddressList.add(pairedDevice.address)
                        tempDeviceList.add(pairedDevice)
                        // Check that pen isn't already known
                        if (!connectedDevices.contains(pairedDevice.address)) {
                            // If not, connect to it
                            NeoPenController
                                .connectToPen(pairedDevice.address, BluetoothHelper.getName(pairedDevice))
                        }
                    }
                }
                // Lists are replaced, not changed in place, so unpaired pens drop out and earlier
                // returned lists stay as they were.
                connectedDevices = tempAddressList
                pairedDevices = tempDeviceList
                // Sent on every poll that finds devices, even if nothing changed.
                updateUi()

                // Rescheduling keeps the loop alive until stopWatchingForPens removes it.
                checkPairedHandler.postDelayed(this, CHECK_BLUETOOTH_PAIRED_DEVICE_DELAY)
                return
            }
            // Bluetooth disabled, check again shortly
            checkPairedHandler.postDelayed(this, CHECK_BLUETOOTH_PAIRED_DEVICE_DELAY)
        }
    }

    private fun initBluetoothAdapter(): BluetoothAdapter? {
        // BluetoothManager only exists from API 18, so older versions use the static default
        // adapter.
        val bluetoothAdapter: BluetoothAdapter? = if (
            Build
                .VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
        ) {
            BluetoothAdapter.getDefaultAdapter()
        } else
        // use get context from weak ref to avoid mem leaks
            contextRef.get()?.let {
                val bluetoothManager: BluetoothManager = it.getSystemService(Context.BLUETOOTH_SERVICE)
                    as BluetoothManager
                bluetoothManager.adapter
            }
        return bluetoothAdapter
    }

    // Update device UI
    private fun updateUi() {
        // Without a uiUpdater no message is sent.
        val uiDataSender = NeoPenController.uiUpdater?.uiDataSender

        uiDataSender?.sendEmptyMessage(UiUpdater.UPDATE_FRAGMENT_HOME)
    }

    override fun startWatchingForPens() {
        // The first poll runs after 500 ms.
        watching = true
        checkPairedHandler.removeCallbacks(checkPairedRunnable)
        checkPairedHandler.postDelayed(checkPairedRunnable, CHECK_BLUETOOTH_PAIRED_DEVICE_DELAY)
    }

    /**
     * Stops watching for pens, the watcher thread
     * itself keeps running.
     */
    override fun stopWatchingForPens() {
        // A poll that is already running ends without posting itself again.
        watching = false
        checkPairedHandler.removeCallbacks(checkPairedRunnable)
    }

    /**
     * To be used from outer classes to allow a pen
     * to be renamed.
     * @param newName new name for the pen.
     * @param deviceIndex Index of the device in connectedDevices.
     * Used to retrieve the correct Bluetooth instance.
     * @return true or false whether the operation was enacted or not.
     */
    override fun renameDevice(deviceIndex: Int, newName: String): Boolean {
        val currentDevice = getCurrentDevice(deviceIndex)

        if (currentDevice == null) return false
        BluetoothHelper.setName(currentDevice, newName)
        return true
    }

    /**
     * Used to get declared pen name in some circumstances.
     * @param mac mac address of pen for which name is needed
     * @return name of pen if found or null if no paired
     * device has that address.
     */
    override fun getPenName(mac: String): String? {
        var targetDevice: BluetoothDevice? = null
        for (pairedDevice in pairedDevices) {
            if (pairedDevice.address == mac) {
                targetDevice = pairedDevice
                break
            }
        }
        return targetDevice?.let {
            BluetoothHelper.getName(it)
        }
    }

    /**
     * Returns an empty string, not null, when the index or device is missing.
     */
    override fun getPenNameByIndex(deviceIndex: Int): String {
        val currentDevice = getCurrentDevice(deviceIndex)
        return if (currentDevice != null)
            BluetoothHelper.getName(currentDevice)
        else
            ""
    }

    /**
     * Simple method to return current, paired
     * Bluetooth device.
     * @param deviceIndex index of selected device
     * @return device at that index or null if
     * no index
     */
    override fun getCurrentDevice(deviceIndex: Int): BluetoothDevice? {
        // An index past the end yields null; the address is then matched against pairedDevices.
        val devices = connectedDevices
        if (deviceIndex > devices.size - 1) return null
        val selectedDevice = devices[deviceIndex]
        var currentDevice: BluetoothDevice? = null
        for (pairedBluetoothDevice in pairedDevices) {
            if (pairedBluetoothDevice.address == selectedDevice) {
                currentDevice = pairedBluetoothDevice
                break
            }
        }
        return currentDevice
    }

    /**
     * Same lookup as getPenName, but an unknown address gives an empty string.
     */
    override fun getPenNameByAddress(address: String): String {
        var btDevice: BluetoothDevice? = null
        for (pairedDevice in pairedDevices) {
            if (pairedDevice.address == address) {
                btDevice = pairedDevice
                break
            }
        }

        return btDevice?.let {
            BluetoothHelper.getName(it)
        } ?: ""
    }

    override fun checkBluetooth(): Boolean {
        val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        return bluetoothAdapter?.isEnabled == true
    }

    /**
     * Returns the current list object; the next poll replaces the field rather than changing this
     * list.
     */
    override fun getConnectedDevices(): ArrayList<String> {
        return connectedDevices
    }

    override fun getPairedDevices(): List<BluetoothDevice> {
        return pairedDevices
    }

    companion object {

        // Polling time for paired devices
        private const val CHECK_BLUETOOTH_PAIRED_DEVICE_DELAY: Long = 500
        // Polling time when no bonded device list is available
        private const val CHECK_BLUETOOTH_PAIRED_DEVICE_LONG_DELAY: Long = 10000
        // Mac address prefix for allowed devices
        private const val ALLOWED_MAC_PREFIX = "9C:7B:D2"
        // Mac address prefix excluded from the allowed ones
        private const val DENIED_MAC_PREFIX = "9C:7B:D2:01"
    }
}
