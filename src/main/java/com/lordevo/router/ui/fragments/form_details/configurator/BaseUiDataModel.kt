/*
 * Holds three text views and five LiveData event holders for the form-details screen. Call
 * initValues before any text view is read.
 */
package com.lordevo.router.ui.fragments.form_details.configurator

import android.arch.lifecycle.MutableLiveData
import android.widget.TextView

class BaseUiDataModel {
    // UI BASICS--------------------------------------------------
    lateinit var formDetailsBack: TextView
    lateinit var statusValue: TextView
    lateinit var sentDateValue: TextView

    // EVENTS---------------------------------------------------
    var showGPSLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var showNotaryLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var discardFormLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var showAttachLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var showVerifyLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Must run first, because reading a lateinit property before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    fun initValues(statusValue: TextView, formDetailsBack: TextView, sentDateValue: TextView) {
        this.statusValue = statusValue
        this.formDetailsBack = formDetailsBack
        this.sentDateValue = sentDateValue
    }

}
