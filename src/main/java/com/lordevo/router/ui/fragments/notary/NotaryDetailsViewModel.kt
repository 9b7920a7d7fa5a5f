/*
 * Holds the observable NotaryModel that the layout binds to, and moves data between it and a
 * PenTransactionBean. setUIDataByTransaction fills the model, and saveDetails writes it back and,
 * on commit, closes the notary step. It also carries the validator built by the fragment and the
 * exitingGracefully flag read in onDestroyView. It builds the confirmation texts from the
 * Application's resources.
 */
package com.lordevo.router.ui.fragments.notary

import android.app.Application
import android.text.TextUtils

import com.lordevo.R
import com.lordevo.router.database.PenTransactionDAO
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.ui.base.viewmodel.BaseAndroidViewModel
import com.lordevo.router.ui.fragments.notary.model.NotaryModel
import com.lordevo.router.validation.validators.DataValidator

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotaryDetailsViewModel(app: Application) : BaseAndroidViewModel(app) {
    var app: Application = app
    lateinit var validator: DataValidator
    var notaryModel: NotaryModel = NotaryModel()
    var exitingGracefully = false

    fun setUIDataByTransaction(penTransactionBean: PenTransactionBean) {
        //Pin
        if (penTransactionBean.notaryPin != null){
            notaryModel.pinCode.set(penTransactionBean.notaryPin)
        }
        //Pages
        if (penTransactionBean.notaryPages != EMPTY_VALUE){
            notaryModel.notaryPages.set(String.format("%1\$d", penTransactionBean.notaryPages))
        }
        //Pages after
        if (penTransactionBean.notaryPagesAfter != EMPTY_VALUE){
            notaryModel.notaryPagesAfter.set(String.format("%1\$d", penTransactionBean.notaryPagesAfter))
        }
        //Filename
        if (penTransactionBean.notaryFileName != null && penTransactionBean.notaryFileName != ""){
            notaryModel.notaryFileName.set(penTransactionBean.notaryFileName)
        }else{
            // With no stored name, the default is the current time as eight date digits, a space
            // and six time digits.
            val dateFormatter = SimpleDateFormat(FILE_NAME_FORMAT, Locale.UK)
            notaryModel.notaryFileName.set(dateFormatter.format(Date()))
        }
        //Completed
        notaryModel.notaryComplete.set(penTransactionBean.isNotaryPackComplete)
    }

    fun saveDetails(commit: Boolean, penTransactionBean: PenTransactionBean) {
        //pin
        penTransactionBean.notaryPin = notaryModel.pinCode.get()
        //page
        val notaryPage = if (TextUtils.isEmpty(notaryModel.notaryPages.get())) null else notaryModel.notaryPages.get()
        penTransactionBean.notaryPages = (notaryPage?.toIntOrNull())?: EMPTY_VALUE
        //page after
        val notaryPageAfter = if (TextUtils.isEmpty(notaryModel.notaryPagesAfter.get())) null else notaryModel.notaryPagesAfter.get()
        penTransactionBean.notaryPagesAfter = (notaryPageAfter?.toIntOrNull())?: EMPTY_VALUE
        //file name
        penTransactionBean.notaryFileName = notaryModel.notaryFileName.get()
        //completed
        penTransactionBean.isNotaryPackComplete = notaryModel.notaryComplete.get() == true

        // Commit marks the notary step as finished
        if (commit){
            // Uncommitted saves leave isAwaitingNotary unchanged, so the screen stays editable
            // next time.
            penTransactionBean.isAwaitingNotary = false
            penTransactionBean.notaryStatus = PenTransactionDAO.NOTARY_STATUS_COMPLETE
            // If no other circumstance(gps,attach...)for awaiting, the form goes up (status 0)
            if (!penTransactionBean.isAwaitingGps && !penTransactionBean.isAwaitingAttach && !penTransactionBean.isAwaitingVerification)
                penTransactionBean.updateStatus(0)
        }

        // Wait until the transaction has been persisted
        while (!penTransactionBean.isSaved){

        }
    }

    companion object {
        private const val FILE_NAME_FORMAT = "yyyyMMdd HHmmss"
        /**
         * Stored in the bean's page counts when the field holds no number.
         */
        private const val EMPTY_VALUE = -1
    }

    fun buildTotalMessage(): String{
        // Pages, pages after and file name fill the format arguments in that order, taken as
        // currently typed in the model.
        return app.getString(R.string.notary_details_completed_message,
                notaryModel.notaryPages.get(),
                notaryModel.notaryPagesAfter.get(),
                notaryModel.notaryFileName.get())
    }

    fun buildTotalIncompleteMessage(): String{
        // Takes the same arguments as buildTotalMessage, with the incomplete-pack text.
        return app.getString(R.string.notary_details_incomplet_message,
                notaryModel.notaryPages.get(),
                notaryModel.notaryPagesAfter.get(),
                notaryModel.notaryFileName.get())
    }
}
