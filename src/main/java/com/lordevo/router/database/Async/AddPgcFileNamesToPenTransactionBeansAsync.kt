package com.lordevo.router.database.Async

import android.content.Context
import android.os.AsyncTask
import com.lordevo.router.database.TransactionFilesDAO
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.utilities.BaseLogger
import java.lang.ref.WeakReference

/**
 * Fills each transaction's pgcFileName with the name of its pen file ("pgc" file row), then hands
 * the same list to the handler on the main thread.
 */
class AddPgcFileNamesToPenTransactionBeansAsync(
    context: Context?,
    private val mHandler: HistoryListNamesHandler?,
    private val penTransactionBeans: MutableList<PenTransactionBean>
) : AsyncTask<Void, Void, MutableList<PenTransactionBean>?>() {

    interface HistoryListNamesHandler {
        /**
         * historyList is null when the names could not be read.
         */
        fun handleHistoryListNames(historyList: MutableList<PenTransactionBean>?)
    }

    companion object {
        private const val TAG: String = "AddPgcFileNames"
    }

    private val context: WeakReference<Context?> = WeakReference(context)

    override fun doInBackground(vararg params: Void?): MutableList<PenTransactionBean>? {
        return try {
            val dao = TransactionFilesDAO.getInstance() as TransactionFilesDAO
            for (penTransactionBean in penTransactionBeans) {
                val files = dao.getTransactionFiles(penTransactionBean.key, context.get())
                penTransactionBean.pgcFileName = files.firstOrNull { it.fileType == "pgc" }?.fileName
            }
            penTransactionBeans
        } catch (exception: Exception) {
            BaseLogger.logError(TAG, "Exception adding pgc file names: $exception")
            null
        }
    }

    override fun onPostExecute(result: MutableList<PenTransactionBean>?) {
        mHandler?.handleHistoryListNames(result)
    }
}
