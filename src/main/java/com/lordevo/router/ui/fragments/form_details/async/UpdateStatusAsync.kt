/*
 * Updates a pen transaction's status on a background thread. It then reports to a callback on the
 * main thread whether the bean counts as saved afterwards.
 */
package com.lordevo.router.ui.fragments.form_details.async

import android.os.AsyncTask
import com.lordevo.router.database.beans.PenTransactionBean

class UpdateStatusAsync(private val penTransactionBean: PenTransactionBean, private val resultReceivedCallback: ResultReceivedCallback, private val transactionStatus: Int) : AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void): Boolean? {
        penTransactionBean.updateStatus(transactionStatus)
        return penTransactionBean.isSaved
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        // A null result is treated as not saved, so the callback always gets a plain Boolean.
        resultReceivedCallback.onResultReceived(result == true)
    }

    interface ResultReceivedCallback {
        fun onResultReceived(saved: Boolean)
    }
}
