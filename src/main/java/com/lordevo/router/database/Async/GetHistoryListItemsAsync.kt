/*
 * Loads the pen transaction history for one HistoryType on a background thread using AsyncTask,
 * then passes the list to a HistoryListLoadHandler on the main thread. The Context is held weakly,
 * so the DAO calls get null if the context has been collected. Exceptions are logged and reach the
 * handler as a null list, the same as a null history type.
 */
package com.lordevo.router.database.Async

import android.content.Context
import android.os.AsyncTask
import com.lordevo.router.database.PenTransactionDAO
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.enums.HistoryType
import com.lordevo.router.utilities.BaseLogger
import java.lang.ref.WeakReference

class GetHistoryListItemsAsync(private val context: WeakReference<Context>, private val historyType: HistoryType?, private val mHandler: HistoryListLoadHandler?) : AsyncTask<Void, Void, List<PenTransactionBean>?>() {

    companion object {
        private const val TAG: String = "GetHistoryList"
    }


    override fun doInBackground(vararg params: Void?): List<PenTransactionBean>? {
        var result: List<PenTransactionBean>? = null

        try {
            val penTransactionDAO = PenTransactionDAO()

            when (historyType) {
                HistoryType.INBOX -> result = penTransactionDAO.getHistoryInboxTransactions(context.get())
                HistoryType.OUTBOX -> result = penTransactionDAO.getHistoryOutboxTransactions(context.get())
                HistoryType.SENT -> result = penTransactionDAO.getHistorySentTransactions(context.get())
                // A null historyType runs no query and leaves the result null.
                null -> {}
            }

        } catch (exception: Exception) {
            BaseLogger.logError(TAG, "Exception Retrieving History Items: $exception")
        }
        return result
    }

    /**
     * Runs on the main thread. With no handler, the loaded list is dropped.
     */
    override fun onPostExecute(result: List<PenTransactionBean>?) {
        if (mHandler != null) {
            mHandler.handleHistoryList(result)
        }
    }
}
