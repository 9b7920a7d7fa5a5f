package com.lordevo.router.ui.fragments.attach.image

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView

import com.lordevo.R
import com.lordevo.router.ui.fragments.attach.list.SelectItemsAllower

/**
 * ListView adapter of the attach screen, rows of attachphoto: a photo's thumbnail, name and a
 * check box that marks the ImageItem selected (at most maxAttach, -1 for no limit), or a plain
 * text row such as the "no photos" line.
 */
class ItemsAdapter private constructor(
    context: Context,
    textViewResourceId: Int,
    items: List<Any>,
    private val allower: SelectItemsAllower?
) : ArrayAdapter<Any>(context, R.layout.attachphoto, textViewResourceId, items) {

    constructor(context: Context, textViewResourceId: Int, items: List<ImageItem>, maxAttach: Int) :
        this(context, textViewResourceId, items, SelectItemsAllower(maxAttach, items))

    constructor(context: Context, textViewResourceId: Int, texts: Array<String>) :
        this(context, textViewResourceId, texts.toList(), null)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The row's text view shows the item's toString(): the photo's name or the text.
        val row = super.getView(position, convertView, parent)
        val item = getItem(position)
        val imageView = row.findViewById<ImageView>(R.id.apImageView)
        val checkBox = row.findViewById<CheckBox>(R.id.apCheckBox)
        if (item is ImageItem && allower != null) {
            imageView.visibility = View.VISIBLE
            checkBox.visibility = View.VISIBLE
            imageView.setImageDrawable(item.getThumbnail(context))
            checkBox.isChecked = item.isSelected
            // The box has toggled when this runs; a refused check is set back.
            checkBox.setOnClickListener {
                if (allower.isAllowedToSelect(checkBox)) {
                    item.isSelected = checkBox.isChecked
                } else {
                    checkBox.isChecked = false
                }
            }
        } else {
            imageView.visibility = View.GONE
            checkBox.visibility = View.GONE
        }
        return row
    }
}
