/*
 * Fills the form-details screen's labels and flags from one pen transaction. initUIByStatus hands
 * the status-based setup to a new StatusConfigurator each call. initSentTransactionValues then
 * overwrites the sent-date, status and back texts for transactions flagged as sent. Both methods
 * write into the shared BaseUiDataModel, so whichever runs last decides the final text.
 */
package com.lordevo.router.ui.fragments.form_details.configurator

import android.content.Context
import com.lordevo.R
import com.lordevo.router.database.beans.PenTransactionBean
import java.text.SimpleDateFormat

class ScreenConfigurator(
    var context: Context,
    var penTransactionBean: PenTransactionBean,
    var baseUiDataModel: BaseUiDataModel,
    var notaryPartConfigurator: NotaryPartConfigurator,
    var verifyPartConfigurator: VerifyPartConfigurator,
    var attachPartConfigurator: AttachPartConfigurator,
    var gpsPartConfigurator: GPSPartConfigurator,
    var discardFormConfigurator: DiscardFormConfigurator) {



    fun initUIByStatus(dateFormat: SimpleDateFormat) {
        StatusConfigurator(context).initUIByStatus(dateFormat, penTransactionBean, baseUiDataModel)
    }

    /**
     * Check sent value and set final visual state to already sent transactions
     * @param dateFormat formater
     */
    fun initSentTransactionValues(dateFormat: SimpleDateFormat) {
        // Only sent == 1 counts; any other value leaves the UI as initUIByStatus set it. For
        // example, a status-2 (hold) transaction with sent 1 ends with discard hidden, although
        // the hold branch had offered it.
        if (penTransactionBean.sent == 1) {
            if (penTransactionBean.sendTime == null) {
                baseUiDataModel.sentDateValue.text = context.getString(R.string.form_details_sent_without_time)
                baseUiDataModel.statusValue.text = context.getString(R.string.form_details_upload_status_sent)
                baseUiDataModel.formDetailsBack.text = context.getString(R.string.menu_backsent)
            } else {
                // With a send time, only the date is written, so the status and back labels keep
                // whatever the status branch chose.
                baseUiDataModel.sentDateValue.text = dateFormat.format(penTransactionBean.sendTime)
            }

            baseUiDataModel.discardFormLiveData.value = false
        }
    }
}
