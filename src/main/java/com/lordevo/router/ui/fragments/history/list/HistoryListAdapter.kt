/*
 * Builds the RecyclerView rows of a history list from the items held by BaseRecyclerViewAdapter.
 * Each row inflates history_item_layout through data binding, and each holder gets the list's
 * history type and the same click callback so the bound layout can use them.
 */
package com.lordevo.router.ui.fragments.history.list

import android.databinding.DataBindingUtil
import android.view.LayoutInflater
import android.view.ViewGroup

import com.lordevo.R
import com.lordevo.databinding.HistoryItemLayoutBinding
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.enums.HistoryType
import com.lordevo.router.ui.base.adapter.BaseRecyclerViewAdapter

class HistoryListAdapter constructor(private val historyType: HistoryType,
                                     private var historyItemClickCallback: HistoryItemClickCallback):
                                BaseRecyclerViewAdapter<PenTransactionBean, HistoryListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryListViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val binding: HistoryItemLayoutBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.context),
                                                R.layout.history_item_layout, parent, false)
        return HistoryListViewHolder(binding,historyType, historyItemClickCallback)
    }

    override fun onBindViewHolder(holder: HistoryListViewHolder, position: Int) {
        holder.bindViewHolderData(items[position])
        // The lambda reads items[position] when tapped, so it reports whatever item sits at that
        // position at click time.
        holder.itemView.setOnClickListener { historyItemClickCallback.onHistoryItemClick(items[position]) }
    }
}
