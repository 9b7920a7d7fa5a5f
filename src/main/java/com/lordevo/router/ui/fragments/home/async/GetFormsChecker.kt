/*
 * Exposes, as observable LiveData, whether the pen finder reports any connected device.
 */
package com.lordevo.router.ui.fragments.home.async

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.lordevo.router.neopencontroller.NeoPenController

class GetFormsChecker(private var context: Context) {
    var showGetForms: MutableLiveData<Boolean> = MutableLiveData()


    fun refresh() {
        // Setting value directly is LiveData's synchronous setter, so refresh must run on the main
        // thread.
        if (NeoPenController.bluetoothPenFinder.getConnectedDevices().size == 0) {
            showGetForms.value = false
        } else {

            showGetForms.value = true
        }
    }
}
