package com.lordevo.router.utilities

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Toast

object UiUtils {

    /**
     * Method to create and display a Toast message
     * @param message - message text: String
     * @param context - the context to create the toast dialog
     */
    fun showToast(message: String, context: Context?) {
        // A null context makes this a no-op, with no toast and no error.
        if (context != null) {
            val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
            toast.show()
        }
    }


    /**
     * Method to get a base progress dialog
     * @param context - the context to get the resources
     * @param title - title text
     * @param message - message to show in the dialog
     * @return Returns the progress dialog
     */
    fun getBaseProgressDialog(
        context: Context,
        title: String,
        message: String,
        cancelable: Boolean
    ): ProgressDialog {
        val progressDialog = ProgressDialog(context)
        progressDialog.setTitle(title)
        progressDialog.setMessage(message)
        // This is an indeterminate spinner, so no progress value is ever set. The dialog only
        // signals ongoing work.
        progressDialog.isIndeterminate = true
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog.setCancelable(cancelable)
        // One flag controls both back-button and outside-touch cancelling, so the two cannot
        // differ.
        progressDialog.setCanceledOnTouchOutside(cancelable)
        // The dialog is returned unshown, so the caller must call show() and later dismiss it.
        return progressDialog
    }

    /**
     * Method to show an alert dialog
     *
     */
    fun showAlertDialog(
        context: Context?, title: String?, message: String?, cancelable: Boolean,
        positiveButton: String?, positiveButtonCallback: DialogInterface.OnClickListener?,
        negativeButton: String? = null, negativeButtonCallback: DialogInterface.OnClickListener? = null,
        view: View? = null
    ) {
        // A null context shows nothing and invokes no callback.
        if (context != null) {
            val alertBuilder = AlertDialog.Builder(context)
            if (title != null) {
                alertBuilder.setTitle(title)
            }
            if (message != null) {
                alertBuilder.setMessage(message)
            }
            alertBuilder.setCancelable(cancelable)
            if (view != null) {
                alertBuilder.setView(view)
            }

            //Listener for positive button: Ok
            positiveButton?.let {
                alertBuilder.setPositiveButton(it) { dialog, which ->
                    dialog.dismiss()
                    // The dialog is dismissed before the callback runs, so the callback sees it
                    // already closing.
                    positiveButtonCallback?.onClick(dialog, which)
                }
            }

            //Listener for negative button: Cancel
            negativeButton?.let {
                alertBuilder.setNegativeButton(it) { dialog, which ->
                    dialog.dismiss()
                    negativeButtonCallback?.onClick(dialog, which)
                }
            }

            //Show dialog
            alertBuilder.show()
        }
    }
}
