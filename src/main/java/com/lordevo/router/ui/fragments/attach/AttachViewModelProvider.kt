/*
 * Factory that keeps the attach screen's arguments and builds an AttachViewModel from them each
 * time the base factory asks for a view model; it adds no logic, so a new constructor parameter
 * must be added here and passed through in the same position.
 */
package com.lordevo.router.ui.fragments.attach

import android.app.Application
import android.arch.lifecycle.ViewModel

import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.ui.base.viewmodel.BaseViewModelFactory
import com.lordevo.router.ui.fragments.attach.image.MobileImagesWorker

class AttachViewModelProvider(
    private val application: Application,
    private val mobileImagesWorker: MobileImagesWorker,
    private val penTransactionBean: PenTransactionBean?,
    private val minAttach: Int,
    private val pgcFileName: String?,
    private val isReSendingForm: Boolean,
) : BaseViewModelFactory() {

    override fun createViewModel(): ViewModel {
        // The arguments are passed in the same order.
        return AttachViewModel(
            application,
            mobileImagesWorker,
            penTransactionBean,
            minAttach,
            pgcFileName,
            isReSendingForm,
        )
    }
}
