/*
 * Registers each selected image path as a transaction file under the pen transaction's key, then
 * clears its attach, barcode and fingerprint waits and reports whether it is saved. processFiles
 * drives everything: a file that fails to insert is logged and skipped, and after the loop
 * changePenTransactionStatus must run before savePenTransactionFile checks the status. Both steps
 * change the bean passed in to the constructor.
 */
package com.lordevo.router.ui.fragments.attach.image

import android.content.Context

import com.lordevo.router.core.TransactionFileHandler
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.service.UploadingService
import com.lordevo.router.utilities.BaseLogger
import com.lordevo.router.utilities.FileTools

class SelectedPhotosSaver(
    private val context: Context,
    private val penTransactionBean: PenTransactionBean?,
    private val fileName: String?,
    private val isReSendingForm: Boolean,
) {

    companion object {
        private const val TAG = "SelectedPhotoSave"
    }

    // ==========================================================================
    // PUBLIC METHOD
    // ==========================================================================

    /**
     * Attaches the selected photos to the pen transaction and saves it
     *
     */
    fun processFiles(
        selectedAttachmentList: List<String>,
    ): Boolean {
        // With no transaction, nothing is inserted and the result is false.
        return if (penTransactionBean != null) {
            try {
                val attachSize = selectedAttachmentList.size
                val transactionFileHandler =  TransactionFileHandler.getInstance()
                val penTransactionKey = penTransactionBean.key
                for (i in 0 until attachSize) {
                    val fullPath = selectedAttachmentList[i]
                    try {
                        // The name index is i+1, so the first path gets 1 and the third gets 3,
                        // matching its place in the list.
                        val v2AttachPhotoFileName = FileTools.getV2AttachPhotoFileName(
                            context,
                            fileName,
                            "",
                            "AttachPhoto",
                            1,
                            i+1)
                        transactionFileHandler.createAndInsertTransactionFileBean(
                            fullPath,
                            v2AttachPhotoFileName,
                            "jpg",
                            penTransactionKey,
                            2
                        )
                    } catch (e: Exception) {
                        // Only this file is skipped; the loop goes on to the next path.
                        BaseLogger.logError(TAG, e.message)
                    }
                }
                // This must come first because savePenTransaction looks for status 0, which only
                // this step sets.
                changePenTransactionStatus()
                savePenTransaction()
            } catch (e: Exception) {
                 // Any exception outside the per-file try, such as one from the status or save
                 // steps, makes the whole call return false.
                 false
            }
        } else {
            false
        }
    }

    // ==========================================================================
    // PRIVATE METHODS
    // ==========================================================================

    private fun changePenTransactionStatus() {
        if (penTransactionBean != null) {
            if (penTransactionBean.isAwaitingAttach
                || penTransactionBean.isAwaitingBarcode
                || penTransactionBean.isAwaitingFingerPrint
            ) {
                penTransactionBean.isAwaitingAttach = false
                penTransactionBean.isAwaitingBarcode = false
                penTransactionBean.isAwaitingFingerPrint = false
                // For example, a transaction waiting on attach and GPS loses its attach wait but
                // keeps its status, because GPS is still pending.
                if (!penTransactionBean.isAwaitingGps && !penTransactionBean.isAwaitingNotary && !penTransactionBean.isAwaitingVerification) {
                    penTransactionBean.status = 0
                }
            }
        }
    }

    private fun savePenTransaction(): Boolean {
        var saved = false
        if (penTransactionBean != null) {
            saved = penTransactionBean.isSaved
            // The upload service is woken only when the bean reports saved and no waits remain.
            if (saved && penTransactionBean.status == 0) {
                UploadingService.getInstance().interruptSleeping()
            }
        }
        return saved
    }
}
