/*
 * Receives the transaction bean of the history row tapped.
 */
package com.lordevo.router.ui.fragments.history.list

import com.lordevo.router.database.beans.PenTransactionBean

interface HistoryItemClickCallback {
    fun onHistoryItemClick(item: PenTransactionBean)
}
