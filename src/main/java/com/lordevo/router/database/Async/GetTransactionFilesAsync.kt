package com.lordevo.router.database.Async

import android.content.Context
import android.os.AsyncTask
import com.lordevo.router.database.TransactionFilesDAO
import com.lordevo.router.database.beans.TransactionFileBean
import com.lordevo.router.utilities.BaseLogger
import java.lang.ref.WeakReference
import java.util.Vector

/**
 * Loads the files of one transaction (the key given to execute) and hands them to the handler on
 * the main thread.
 */
class GetTransactionFilesAsync(context: Context, private val mHandler: GetTransactionFilesAsyncHandler?) :
    AsyncTask<Int, Void, Vector<TransactionFileBean>?>() {

    interface GetTransactionFilesAsyncHandler {
        /**
         * transactionFileBeanVector is null when the files could not be read.
         */
        fun handleGetTransactionFilesAsync(transactionFileBeanVector: Vector<TransactionFileBean>?)
    }

    companion object {
        private const val TAG: String = "GetTransactionFiles"
    }

    private val context: WeakReference<Context> = WeakReference(context)

    override fun doInBackground(vararg params: Int?): Vector<TransactionFileBean>? {
        val key = params.firstOrNull() ?: return null
        return try {
            (TransactionFilesDAO.getInstance() as TransactionFilesDAO).getTransactionFiles(key, context.get())
        } catch (exception: Exception) {
            BaseLogger.logError(TAG, "Exception retrieving transaction files: $exception")
            null
        }
    }

    override fun onPostExecute(result: Vector<TransactionFileBean>?) {
        mHandler?.handleGetTransactionFilesAsync(result)
    }
}
