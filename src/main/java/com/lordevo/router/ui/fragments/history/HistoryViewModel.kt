/*
 * Holds the string resource ids for the history title and the date label, and delegates list
 * loading and cleanup to the HistoryAsyncTaskExecutor it is constructed with. It also marks
 * delivered transactions as watched in background work.
 */
package com.lordevo.router.ui.fragments.history

import android.app.Application
import android.arch.lifecycle.MutableLiveData

import com.lordevo.R
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.enums.HistoryType
import com.lordevo.router.extensions.runInBackground
import com.lordevo.router.ui.base.viewmodel.BaseAndroidViewModel
import com.lordevo.router.ui.fragments.history.async.HistoryAsyncTaskExecutor
import com.lordevo.router.utilities.BaseLogger

class HistoryViewModel(app: Application, private var historyType: HistoryType, var taskExecuter: HistoryAsyncTaskExecutor)
    : BaseAndroidViewModel(app) {

    var textDateReceivedLiveData = MutableLiveData<Int>()
    var historyTitleLiveData = MutableLiveData<Int>()


    fun initTextFields() {
        when (historyType) {
            HistoryType.INBOX -> historyTitleLiveData.value = R.string.menu_inbox
            HistoryType.OUTBOX -> historyTitleLiveData.value = R.string.menu_outbox
            // Only SENT sets the date label, switching it to the sent-date text.
            HistoryType.SENT -> {
                historyTitleLiveData.value = R.string.menu_sent
                textDateReceivedLiveData.value = R.string.history_datesent
            }
        }
    }

    fun clearTasks(){
        taskExecuter.clearTasks()
    }

    /**
     * Example: a list of five items with two unwatched logs size 2 and updates just those two,
     * each flagged and then passed to isSaved(); a null list logs null and changes nothing.
     */
    fun updateListStatusesAsWatched(list: List<PenTransactionBean>?) {
        BaseLogger.logDebugMessage("STATUS", "Update list statuses")
        runInBackground {
            val notWatched = list?.filter { !it.isTransactionWatched }
            BaseLogger.logDebugMessage("STATUS", "Not watched list size: ${notWatched?.size}")
            notWatched?.forEach {
                it.isTransactionWatched = true
                it.isSaved()
            }
        }
    }

}
