/*
 * Lets the user pick one of the connected pens from a spinner and reports the chosen position to a
 * delegate. The caller sets the delegate and the preselected index before the dialog is created.
 * The spinner lists the Bluetooth finder's connected devices in order, so the reported value is an
 * index into that list. Back press and outside touches do not close the dialog; only its buttons
 * do.
 */
package com.lordevo.router.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.lordevo.R
import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.bluetooth.BluetoothContract

class ChooseDeviceDialog : DialogFragment() {
    private var delegate: ChooseDeviceDelegate? = null
    private var currentDeviceId: Int = 0

    fun setDelegate(delegate: ChooseDeviceDelegate) {
        this.delegate = delegate
    }

    fun setCurrentDeviceId(currentDeviceId: Int) {
        this.currentDeviceId = currentDeviceId
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = this.activity?.layoutInflater
        val dialogView = inflater?.inflate(R.layout.dialog_choose_device, null)
        val deviceSpinner = dialogView?.findViewById<View>(R.id.deviceSpinner) as Spinner
        deviceSpinner.adapter = initPensListAdapter()
        // currentDeviceId is used as a spinner position and is applied only when at least one
        // device is listed.
        if (!deviceSpinner.adapter.isEmpty) {
            deviceSpinner.setSelection(currentDeviceId)
        }
        activity?.let {
            builder.setNegativeButton(it.getString(R.string.cancel)) { _, _ ->
                dismiss()
            }
            builder.setPositiveButton(it.getString(R.string.ok)) { _, _ ->
                if (delegate != null && deviceSpinner.selectedItemPosition != -1)
                    delegate!!.deviceChosen(deviceSpinner.selectedItemPosition)
                dismiss()
            }
        }
        builder.setCancelable(false)
        isCancelable = false
        builder.setView(dialogView)
        return builder.show()
    }


    private fun initPensListAdapter(): ArrayAdapter<String>? {
        activity?.let { activity ->
            val devicesList: MutableList<String> = ArrayList()
            val bluetoothPenFinder: BluetoothContract = NeoPenController.bluetoothPenFinder
            bluetoothPenFinder.getConnectedDevices()
                    .forEach { device ->
                        val name: String = bluetoothPenFinder.getPenName(device)
                                ?: getString(R.string.pen_unknown_value)
                        devicesList.add(name)
                    }
            return ArrayAdapter(
                    activity, android.R.layout.simple_spinner_dropdown_item, devicesList)
        }
        return null
    }

    interface ChooseDeviceDelegate {
        fun deviceChosen(deviceId: Int)
    }
}
