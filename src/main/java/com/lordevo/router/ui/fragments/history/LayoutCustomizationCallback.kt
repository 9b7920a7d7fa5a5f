/*
 * Hooks that HistoryFragment implements and hands to HistoryAsyncTaskExecutor to receive list data
 * and toggle the verify-all button.
 */
package com.lordevo.router.ui.fragments.history

import com.lordevo.router.database.beans.PenTransactionBean

interface LayoutCustomizationCallback {

    fun onAdapterDataReceived(list: List<PenTransactionBean>?)
    fun onVerifyAllHide()
    fun verifyAllInitialise(pgcFileName: String?, penTransactionBean: PenTransactionBean)

}
