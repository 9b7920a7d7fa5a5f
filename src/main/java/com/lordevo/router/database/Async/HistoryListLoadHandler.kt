/*
 * Callback that receives a loaded history list, or null when loading produced nothing.
 */
package com.lordevo.router.database.Async

import com.lordevo.router.database.beans.PenTransactionBean

interface HistoryListLoadHandler {
    fun handleHistoryList(historyList: List<PenTransactionBean>?)
}
