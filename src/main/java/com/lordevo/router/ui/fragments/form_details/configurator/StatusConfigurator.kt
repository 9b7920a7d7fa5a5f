/*
 * Maps a pen transaction's numeric status onto the form-details screen. Each recognised code fills
 * the status, back-button and sent-date texts in BaseUiDataModel. It also sets LiveData flags that
 * decide whether the discard, GPS, verify, attach and notary parts are shown. The instance holds
 * only the Context used to read string resources, and ScreenConfigurator builds a new one per
 * call. The show flags are only ever set to true here, so this class never resets a flag left on
 * by an earlier call on the same model.
 */
package com.lordevo.router.ui.fragments.form_details.configurator

import android.content.Context
import com.lordevo.R
import com.lordevo.router.database.beans.PenTransactionBean
import java.text.SimpleDateFormat

class StatusConfigurator(private val context: Context) {

    fun initUIByStatus(dateFormat: SimpleDateFormat, penTransactionBean: PenTransactionBean, baseUiDataModel: BaseUiDataModel) {
        val status = penTransactionBean.status
        // Raw status codes of the pen transaction
        when (status) {
            4 -> onStatusParked(baseUiDataModel, penTransactionBean)
            11 -> onStatusPenTransactionSent(dateFormat, baseUiDataModel, penTransactionBean)
            2 -> onHoldStatusPenTransaction(baseUiDataModel)
            3 -> onGpsStatusPenTransaction(baseUiDataModel)
            0 -> onUploadStatusPenTransaction(baseUiDataModel)
            99 -> onStatusPenTransactionAwaiting(baseUiDataModel, penTransactionBean)
            else -> baseUiDataModel.statusValue.text = context.getString(R.string.form_details_unknown_status, status)
        }
    }

    /**
     * Status 0: the transaction is waiting to upload, so the back button leads to the outbox and
     * discard is hidden.
     */
    private fun onUploadStatusPenTransaction(baseUiDataModel: BaseUiDataModel) {
        baseUiDataModel.statusValue.text = context.getString(R.string.form_details_upload_status_pending)
        baseUiDataModel.formDetailsBack.text = context.getString(R.string.menu_backoutbox)
        baseUiDataModel.sentDateValue.text = context.getString(R.string.form_details_not_sent)
        baseUiDataModel.discardFormLiveData.value = false
    }

    /**
     * Status 2 and status 99 are the only branches that set discard to true.
     */
    private fun onHoldStatusPenTransaction(baseUiDataModel: BaseUiDataModel) {
        baseUiDataModel.statusValue.text = context.getString(R.string.form_details_upload_status_hold)
        baseUiDataModel.formDetailsBack.text = context.getString(R.string.menu_backinbox)
        baseUiDataModel.sentDateValue.text = context.getString(R.string.form_details_not_sent)
        baseUiDataModel.discardFormLiveData.value = true
    }

    /**
     * Status 3 shows the GPS part while the back button still leads to the outbox.
     */
    private fun onGpsStatusPenTransaction(baseUiDataModel: BaseUiDataModel) {
        baseUiDataModel.statusValue.text = context.getString(R.string.form_details_upload_status_gps)
        baseUiDataModel.formDetailsBack.text = context.getString(R.string.menu_backoutbox)
        baseUiDataModel.sentDateValue.text = context.getString(R.string.form_details_not_sent)
        baseUiDataModel.showGPSLiveData.value = true
        baseUiDataModel.discardFormLiveData.value = false
    }

    private fun onStatusParked(baseUiDataModel: BaseUiDataModel, penTransactionBean: PenTransactionBean) {
        // isAwaitingGps picks between the pending-GPS and parked texts, and the same check below
        // decides whether the GPS part is shown.
        baseUiDataModel.statusValue.text = if (penTransactionBean.isAwaitingGps) context.getString(R.string.form_details_upload_pending_gps) else context.getString(R.string.form_details_upload_parked)
        baseUiDataModel.formDetailsBack.text = context.getString(R.string.menu_backinbox)
        baseUiDataModel.sentDateValue.text = context.getString(R.string.form_details_not_sent)

        if (penTransactionBean.isAwaitingGps) {
            baseUiDataModel.showGPSLiveData.value = true
        }

        baseUiDataModel.discardFormLiveData.value = false
    }

    /**
     * Status 99 builds one status line from the pending steps in a fixed order: verify, attach,
     * notary, GPS. The first step uses its full string and later ones use their prefix variant.
     * For example, attach plus GPS gives the attach string followed by the GPS prefix string, and
     * shows both parts. With no step pending, the text is empty.
     */
    private fun onStatusPenTransactionAwaiting(baseUiDataModel: BaseUiDataModel, penTransactionBean: PenTransactionBean) {
        baseUiDataModel.formDetailsBack.text = context.getString(R.string.menu_backinbox)
        val statusText = StringBuilder("")
        // Verify needs no prefix variant because it can only come first.
        if (penTransactionBean.isAwaitingVerification) {
            statusText.append(context.getString(R.string.form_details_verifiable))
            baseUiDataModel.showVerifyLiveData.value = true
        }

        if (penTransactionBean.isAwaitingAttach) {
            statusText.append(if (statusText.isNotEmpty()) context.getString(R.string.form_details_upload_attach_prefix) else context.getString(R.string.form_details_upload_attach))
            baseUiDataModel.showAttachLiveData.value = true
        }

        if (penTransactionBean.isAwaitingNotary) {
            statusText.append(if (statusText.isNotEmpty()) context.getString(R.string.form_details_upload_notary_prefix) else context.getString(R.string.form_details_upload_notary))
            baseUiDataModel.showNotaryLiveData.value = true
        }

        if (penTransactionBean.isAwaitingGps) {
            statusText.append(if (statusText.isNotEmpty()) context.getString(R.string.form_details_upload_gps_prefix) else context.getString(R.string.form_details_upload_status_gps))
            baseUiDataModel.showGPSLiveData.value = true
        }

        // When notary is the only pending step, the built text equals the plain notary string, so
        // the dedicated notary-details text is shown instead.
        if (statusText.toString() == context.getString(R.string.form_details_upload_notary)) {
            baseUiDataModel.statusValue.text = context.getString(R.string.form_details_notary_details)
        } else {
            baseUiDataModel.statusValue.text = statusText.toString()
        }
        baseUiDataModel.discardFormLiveData.value = true
    }

    /**
     * Status 11 marks the transaction as sent, with the back button leading to the sent list.
     */
    private fun onStatusPenTransactionSent(dateFormat: SimpleDateFormat, baseUiDataModel: BaseUiDataModel, penTransactionBean: PenTransactionBean) {
        baseUiDataModel.statusValue.text = context.getString(R.string.form_details_upload_status_sent)
        baseUiDataModel.formDetailsBack.text = context.getString(R.string.menu_backsent)

        // A missing send time shows the sent-without-time text instead of a formatted date.
        if (penTransactionBean.sendTime == null) {
            baseUiDataModel.sentDateValue.text = context.getString(R.string.form_details_sent_without_time)
        } else {
            baseUiDataModel.sentDateValue.text = dateFormat.format(penTransactionBean.sendTime)
        }
        baseUiDataModel.discardFormLiveData.value = false
    }
}
