/*
 * Recounts inbox, outbox and sent transactions through PenTransactionDAO on the background thread.
 * It writes them as text into the shared FormsCountModel, with runs spaced by at least 500 ms.
 */
package com.lordevo.router.ui.fragments.home.async

import android.content.Context
import com.lordevo.router.database.PenTransactionDAO
import com.lordevo.router.ui.fragments.home.models.FormsCountModel

class GetCountOfFormsScheduler(
    private val context: Context,
    private val formsCountModel: FormsCountModel
) : BaseBackgroundScheduler(GET_FORMS_DELAY) {

    override fun doSomeJob() {
        val penTransactionDAO = PenTransactionDAO()
        val inbox = penTransactionDAO.getCountOfIndexTransactions(context)
        val outbox = penTransactionDAO.getCountOfOutboxTransactions(context)
        val sent = penTransactionDAO.getCountOfSentTransaction(context)

        formsCountModel.inbox.set(convertCountToUIFormat(inbox))
        formsCountModel.outbox.set(convertCountToUIFormat(outbox))
        formsCountModel.sent.set(convertCountToUIFormat(sent))
    }

    private fun convertCountToUIFormat(value: Int?): String {
        // Null, zero or negative counts become an empty string. A count of 7 becomes "7".
        return if (value != null && value > 0) "" + value else ""
    }

    companion object {
        private const val GET_FORMS_DELAY = 500L
    }
}
