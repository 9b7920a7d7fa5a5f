package com.lordevo.router.ui.fragments.history.async

import android.content.Context
import android.os.AsyncTask

import com.lordevo.router.database.Async.AddPgcFileNamesToPenTransactionBeansAsync
import com.lordevo.router.database.Async.GetHistoryListItemsAsync
import com.lordevo.router.database.Async.HistoryListLoadHandler
import com.lordevo.router.database.SavedSettingsDAO
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.enums.HistoryType
import com.lordevo.router.ui.fragments.history.LayoutCustomizationCallback
import com.lordevo.router.verification.PrepareVerificationAsync

import java.lang.ref.WeakReference

/**
 * This class is responsible for maintaining all the async tasks involved in the fetching of
 * the history items from the database
 *
 * @param historyType       Type of the history list that needs to be fetched
 * @param weakReference     Weak reference of the context where this HistoryListView is created
 * @param callback          The callbacks to be used to customize the different views/Layouts
 *                          corresponding to the execution of the methods
 *
 * @see HistoryListLoadHandler
 * @see AddPgcFileNamesToPenTransactionBeansAsync.HistoryListNamesHandler
 */
class HistoryAsyncTaskExecutor constructor(private val historyType: HistoryType,
                                           private val weakReference: WeakReference<Context>,
                                           private val callback: LayoutCustomizationCallback)
                                            : HistoryListLoadHandler,
                                                AddPgcFileNamesToPenTransactionBeansAsync.HistoryListNamesHandler {

    //  This class has reference to the two async task being mentioned above.
    var getHistoryList: GetHistoryListItemsAsync? = null
    /**
     * Each field is non-null only while its stage is pending, so clearTasks cancels only work
     * still in flight.
     */
    var addPgcFileNames: AddPgcFileNamesToPenTransactionBeansAsync? = null

    /**
     * This method starts the process of loading the history items from the database and then
     * after fetching the corresponding items it starts adding the pgc file names to those
     * fetched items.
     *
     * @see handleHistoryList
     * @see handleHistoryListNames
     * @see GetHistoryListItemsAsync
     * @see AddPgcFileNamesToPenTransactionBeansAsync
     */
   fun refreshHistoryItemsList() {
        //  Sends off an async task to fetch the history list
        getHistoryList = GetHistoryListItemsAsync(weakReference,historyType, this)
        // THREAD_POOL_EXECUTOR lets the fetch run in parallel rather than queue behind AsyncTasks
        // on the default serial executor.
        getHistoryList?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    //  Callback method to be called after this async task has finished executing
    override fun handleHistoryList(list: List<PenTransactionBean>?) {
        // A null result skips the file-name stage but still reaches handleHistoryListNames, so the
        // header and adapter are still updated.
        if(list == null) {
            getHistoryList = null
            handleHistoryListNames(list as MutableList<PenTransactionBean>?)
            return
        }
        //  Start adding the names of the PGC files in the async task
        addPgcFileNames = AddPgcFileNamesToPenTransactionBeansAsync(weakReference.get(),this, list as MutableList<PenTransactionBean>)
        // The task gets the fetched list itself, not a copy; getHistoryList is cleared only once
        // this stage has started.
        addPgcFileNames?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        getHistoryList = null
    }

    override fun handleHistoryListNames(list: MutableList<PenTransactionBean>?) {
        /**  With every list that is fetched, lets set the information about the first item
         * in the list in the callback helper class. With this the associated header view
         * gets its all the components avaiable
         */
        if(list.isNullOrEmpty() || historyType != HistoryType.INBOX) {
            // Verify-all shows only for a non-empty INBOX list with the VERIFY_ALL setting on;
            // every other case hides it.
            callback.onVerifyAllHide()
        } else {
            if (SavedSettingsDAO.getBoolean(SavedSettingsDAO().getSettingCheck(weakReference.get()?.applicationContext, "VERIFY_ALL")))
            {
                // Only a non-empty list reaches here, so first() has an element; its pgcFileName
                // feeds the header.
                val penTransactionBean = list!!.first()
                callback.verifyAllInitialise(penTransactionBean.pgcFileName, penTransactionBean)
            } else {
               callback.onVerifyAllHide()
            }
        }
        callback.onAdapterDataReceived(list)
        addPgcFileNames = null
    }

    /**
     * Starts the verifyAll functionality related to this list
     *
     * @param pgcFileName           Name of the PGC file
     * @param penTransactionBean    Details about the present list
     *
     * @see PrepareVerificationAsync
     */
    fun verifyAll(pgcFileName: String?, penTransactionBean: PenTransactionBean) {
        // This task is not kept in a field, so clearTasks cannot cancel it; both flags are set
        // before it starts.
        PrepareVerificationAsync(weakReference.get(), penTransactionBean).apply {
            setVerify(true)
            setVerifyAllTrue()
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pgcFileName)
        }
    }

    /**
     * cancel(true) may interrupt a running background thread; with no pending tasks this does
     * nothing.
     */
    fun clearTasks() {
        getHistoryList?.cancel(true)
        getHistoryList = null
        addPgcFileNames?.cancel(true)
        addPgcFileNames = null
    }
}
