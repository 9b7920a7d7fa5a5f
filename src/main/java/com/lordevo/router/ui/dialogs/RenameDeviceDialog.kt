/*
 * Asks for a new device name in a field prefilled with currentDeviceName and hands a non-empty
 * entry to the delegate when OK is tapped. Both properties are read when the dialog is created, so
 * they must be set before it is shown.
 */
package com.lordevo.router.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.lordevo.R

class RenameDeviceDialog : DialogFragment() {
    var delegate: RenameDeviceDelegate? = null
    var currentDeviceName: String = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        // The field and buttons are added only when the fragment has an activity; otherwise an
        // empty dialog is created.
        activity?.let {
            val inflater = it.layoutInflater
            inflater?.let {
                val dialogView = it.inflate(R.layout.dialog_rename_device, null)
                val text = dialogView.findViewById<View>(R.id.deviceName) as EditText
                text.setText(currentDeviceName)
                builder.setNegativeButton(getString(R.string.cancel)) { _, _ ->
                    dismiss()
                }
                builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
                    if (!TextUtils.isEmpty(text.text.toString()))
                        delegate?.deviceRenamed(text.text.toString())
                    dismiss()
                }
                builder.setCancelable(true)
                builder.setView(dialogView)
            }
        }
        return builder.create()
    }

    interface RenameDeviceDelegate {
        fun deviceRenamed(deviceName: String)
    }
}
