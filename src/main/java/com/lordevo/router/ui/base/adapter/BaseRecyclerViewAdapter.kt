/*
 * Base RecyclerView adapter whose item count comes from a mutable model list that subclasses bind
 * and that callers replace or shrink.
 */
package com.lordevo.router.ui.base.adapter

import android.support.v7.widget.RecyclerView

abstract class BaseRecyclerViewAdapter<TModel, Holder : RecyclerView.ViewHolder>(
    var items: MutableList<TModel> = mutableListOf()
) : RecyclerView.Adapter<Holder>() {
    fun initItems(items: MutableList<TModel>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Removes only the first equal item, and does nothing if the item is absent.
     */
    fun removeItem(item: TModel) {
        val position = items.indexOf(item)
        if (position >= 0) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    override fun getItemCount(): Int = items.size
}
