/*
 * Binding adapters that pass three Spinner layout attributes to the matching Spinner extension
 * functions, handing nullable values on unchanged.
 */
package com.lordevo.router.binding

import android.databinding.BindingAdapter
import android.widget.Spinner
import com.lordevo.router.extensions.ItemSelectedListener
import com.lordevo.router.extensions.setSpinnerEntries
import com.lordevo.router.extensions.setSpinnerItemSelectedListener
import com.lordevo.router.extensions.setSpinnerValue

class SpinnerBinding {
    @BindingAdapter("app:entries")
    fun setEntries(spinner: Spinner, entries: List<Any?>?) {
        spinner.setSpinnerEntries(entries)
    }

    @BindingAdapter("app:onItemSelected")
    fun setOnItemSelectedListener(spinner: Spinner, itemSelectedListener: ItemSelectedListener?) {
        spinner.setSpinnerItemSelectedListener(itemSelectedListener)
    }

    /**
     * newValue is untyped and nullable; how it is matched to an entry is left to setSpinnerValue.
     */
    @BindingAdapter("app:newValue")
    fun setNewValue(spinner: Spinner, newValue: Any?) {
        spinner.setSpinnerValue(newValue)
    }

}
