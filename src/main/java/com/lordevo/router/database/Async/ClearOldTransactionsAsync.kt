/*
 * Runs PenTransactionDAO.clearOldTransactions on a background thread with the application context,
 * logging any exception instead of letting it end the task.
 */
package com.lordevo.router.database.Async

import android.content.Context
import android.os.AsyncTask
import com.lordevo.router.database.PenTransactionDAO
import com.lordevo.router.utilities.BaseLogger

/**
 * Archives the sent transactions and deletes the archived ones with their files, off the main
 * thread (PenTransactionDAO.clearOldTransactions).
 */
class ClearOldTransactionsAsync(context: Context) : AsyncTask<Void, Void, Void?>() {

    companion object {
        private const val TAG: String = "ClearOldTransactions"
    }

    /**
     * Keeps the application context when there is one, so the running task holds no reference to
     * an activity passed in.
     */
    private val context: Context = context.applicationContext ?: context

    override fun doInBackground(vararg params: Void?): Void? {
        try {
            (PenTransactionDAO.getInstance() as PenTransactionDAO).clearOldTransactions(context)
        } catch (exception: Exception) {
            BaseLogger.logError(TAG, "Exception clearing old transactions: $exception")
        }
        // onPostExecute is not overridden, so nothing reads this result.
        return null
    }
}
