/*
 * Decides whether a just-toggled checkbox may stay checked. Unchecking, or a maxLimit of -1,
 * always passes. Otherwise the items already selected plus one must not exceed maxLimit: with a
 * limit of 3, two selected passes and three fails.
 */
package com.lordevo.router.ui.fragments.attach.list

import android.widget.CheckBox

import com.lordevo.router.ui.fragments.attach.image.ImageItem

class SelectItemsAllower(private var maxLimit : Int, private var items : List<ImageItem>) {

    fun isAllowedToSelect(cBox: CheckBox): Boolean {
        if(maxLimit == UNLIMITED_SELECTION){
            return true
        }

        return if (cBox.isChecked){
            val count = items.filter { it.isSelected }.size
            (count + 1) <= maxLimit
        } else {
            true
        }
    }
    companion object {
        private const val UNLIMITED_SELECTION : Int = -1
    }
}
