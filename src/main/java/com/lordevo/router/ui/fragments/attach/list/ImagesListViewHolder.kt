/*
 * Shows one image with a selection checkbox. Binding scales the item's thumbnail to a fixed square
 * and copies the item's isSelected into the checkbox. On a click, the shared SelectItemsAllower
 * sees the checkbox already toggled. It either writes the new state into the item or undoes the
 * check.
 */
package com.lordevo.router.ui.fragments.attach.list

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import com.lordevo.R
import com.lordevo.router.ui.fragments.attach.image.ImageItem

class ImagesListViewHolder(itemView: ViewGroup, private var allower : SelectItemsAllower) : RecyclerView.ViewHolder(itemView) {

    private val IMAGE_SIZE_DP : Int = 150
    private var imageView : ImageView = itemView.findViewById(R.id.apImageView)
    private var checkboxView : CheckBox = itemView.findViewById(R.id.apCheckBox)

    fun bindViewHolderData(item: ImageItem) {
        val thumbnail = resizeImage(item.getThumbnail(itemView.context))
        imageView.setImageDrawable(thumbnail)
        checkboxView.isChecked = item.isSelected
        checkboxView.setOnClickListener {
            if(allower.isAllowedToSelect(checkboxView)){
                item.isSelected = checkboxView.isChecked
            }
            else{
                // The allower always allows unchecking, so only a new check can be refused here,
                // and setting the box to false reverts that toggle.
                checkboxView.isChecked = false
            }
        }
    }

    private fun resizeImage(image: Drawable?): Drawable {
        val bitmap = (image as BitmapDrawable).bitmap
        val resources = itemView.context.resources
        val resizedBitmap = Bitmap.createScaledBitmap(
                bitmap, IMAGE_SIZE_DP, IMAGE_SIZE_DP, true)
        return BitmapDrawable(resources, resizedBitmap)
    }
}
