/*
 * Builds a CameraViewModel from the application and pen transaction key, passed through unchanged;
 * callers may omit the key, which then takes its default.
 */
package com.lordevo.router.ui.activity.camera

import android.app.Application
import android.arch.lifecycle.ViewModel

import com.lordevo.router.ui.base.viewmodel.BaseViewModelFactory

class CameraViewModelProvider(private val app: Application, private val penTransactionKey: String = "") : BaseViewModelFactory() {

    override fun createViewModel(): ViewModel {
        return CameraViewModel(app, penTransactionKey)
    }

}
