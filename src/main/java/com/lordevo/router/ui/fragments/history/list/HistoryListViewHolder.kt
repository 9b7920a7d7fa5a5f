package com.lordevo.router.ui.fragments.history.list

import android.support.v7.widget.RecyclerView

import com.lordevo.databinding.HistoryItemLayoutBinding
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.enums.HistoryType

/**
 * This is a class that's responsible for doing all the binding related tasks for the corresponding
 * history items that would be received in the list fetched.
 *
 * @param binding       The databinding class for the layout where the UI resides
 * @param historyType   Type of the history list that is being handled in this ViewHolder
 *
 * @see HistoryItemLayoutBinding
 * @see PenTransactionBean
 * @see HistoryType
 */
class HistoryListViewHolder constructor(private val binding: HistoryItemLayoutBinding,
                                        private val historyType: HistoryType,
                                        private val historyItemClickCallback: HistoryItemClickCallback): RecyclerView.ViewHolder(binding.root) {

    /**
     * Sets the binder parameter to the corresponding field names so that appropriate data is
     * available in them and then shown properly
     */
    fun bindViewHolderData(item: PenTransactionBean) {
        // Holders are recycled, so all three variables are set on every bind; only transaction
        // differs between rows, while type and callback come from this holder's constructor.
        binding.transaction = item
        binding.historyType = historyType
        binding.clickCallback = historyItemClickCallback
    }
}
