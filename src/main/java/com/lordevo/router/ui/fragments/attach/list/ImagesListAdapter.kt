/*
 * Binds ImageItem entries to views inflated from the attachphoto layout. Each new holder gets its
 * own SelectItemsAllower, built from this adapter's maxLimit and items, so the selection limit is
 * checked against all items in the list.
 */
package com.lordevo.router.ui.fragments.attach.list

import android.view.LayoutInflater
import android.view.ViewGroup

import com.lordevo.R
import com.lordevo.router.ui.base.adapter.BaseRecyclerViewAdapter
import com.lordevo.router.ui.fragments.attach.image.ImageItem

class ImagesListAdapter(private var maxLimit : Int)
    : BaseRecyclerViewAdapter<ImageItem, ImagesListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ImagesListViewHolder {
        val viewHolderLayout: ViewGroup = LayoutInflater.from(parent.context)
                .inflate(R.layout.attachphoto, parent, false) as ViewGroup

        return ImagesListViewHolder(viewHolderLayout, SelectItemsAllower(maxLimit, items))
    }

    override fun onBindViewHolder(holder: ImagesListViewHolder, position: Int) {
        holder.bindViewHolderData(items[position] as ImageItem)
    }
}
