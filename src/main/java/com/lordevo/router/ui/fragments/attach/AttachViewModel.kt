/*
 * Backs the attach screen: it lists selectable thumbnails through MobileImagesWorker, records
 * photos taken for a transaction, and starts the background send whose outcome arrives on
 * sendPhotoResult. Each new photo path is first stored as a FormPhotoBean, then registered as a
 * transaction file and put at the front of the caller's formPhotos list, after which the
 * thumbnails are reloaded. The optional penTransactionBean supplies the key for these records, and
 * minAttach decides whether a send may go ahead.
 */
package com.lordevo.router.ui.fragments.attach

import android.app.Application
import android.arch.lifecycle.MutableLiveData

import com.lordevo.router.core.TransactionFileHandler
import com.lordevo.router.database.PenTransactionDAO
import com.lordevo.router.database.TransactionFilesDAO
import com.lordevo.router.database.beans.FormPhotoBean
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.database.beans.TransactionFileBean
import com.lordevo.router.ui.base.viewmodel.BaseAndroidViewModel
import com.lordevo.router.ui.fragments.attach.async.SendPhotos
import com.lordevo.router.ui.fragments.attach.image.MobileImagesWorker
import com.lordevo.router.utilities.BaseLogger
import com.lordevo.router.utilities.FileTools

class AttachViewModel(
    var app: Application,
    var mobileImagesWorker: MobileImagesWorker,
    var penTransactionBean: PenTransactionBean?,
    private val minAttach: Int,
    var pgcFileName: String?,
    var isReSendingForm: Boolean,
) : BaseAndroidViewModel(app) {

    /**
     * Receives "0" on success or a message for the user from SendPhotos, set on the main thread
     * once the task finishes.
     */
    var sendPhotoResult: MutableLiveData<String> = MutableLiveData()

    companion object {
        private const val TAG = "AttachVM"
    }

    fun getListOfThumbnails() {
        mobileImagesWorker.getImageItems(
            isNotaryOnly(),
            penTransactionBean?.key,
        )
    }

    fun sendPhotos() {
        SendPhotos(this).execute()
    }

    /**
     * Paths are handled one at a time; a failure while registering one path is logged and the loop
     * goes on, but that path's FormPhotoBean has already been saved.
     */
    fun savePhotoAndUpdateList(
        path: ArrayList<String>,
        formPhotos: MutableList<TransactionFileBean>,
    ) {
        for (file in path) {
            saveFormPhotoBean(file)
            try {
                addNewFileToTransactionSender(file, formPhotos)
                getListOfThumbnails()
            } catch (e: Exception) {
                BaseLogger.logError(TAG, e.message)
            }
        }
    }

    /**
     * Blocks the calling thread, polling once a second, until the bean reports it is saved;
     * without a transaction the form key is -1.
     */
    fun saveFormPhotoBean(path: String) {
        val formPhotoBean = FormPhotoBean(app)
        formPhotoBean.setPhotoPath(path)
        formPhotoBean.setFormKey(
            (penTransactionBean?.key ?: -1)
        )
        // Wait until the bean has been saved
        while (!formPhotoBean.isSaved) {
            try {
                Thread.sleep(1000)
            } catch (e: java.lang.Exception) {
                // Do Nothing
            }
        }
    }

    private fun addNewFileToTransactionSender(
        path: String,
        formPhotos: MutableList<TransactionFileBean>,
    ) {
        val transactionFileHandler = TransactionFileHandler.getInstance()
        // The sequence is one past the current list size, so with two photos already listed the
        // new file gets sequence 3.
        val formPhotoSequence = formPhotos.size + 1
        val file = FileTools.getV2AttachPhotoFileName(app, pgcFileName, "", "FormPhoto", 1, formPhotoSequence)
        val transactionFileBean = transactionFileHandler.createAndInsertTransactionFileBean(
            path,
            file,
            "jpg2",
            penTransactionBean?.key ?: -1,
            2,
        )
        val transactionFile =
            (TransactionFilesDAO.getInstance() as TransactionFilesDAO).getTransactionFile(transactionFileBean, app)
        // Add the new file to the top of the list
        formPhotos.add(0, transactionFile!!)
    }

    private fun isNotaryOnly(): Boolean {
        return penTransactionBean != null &&
            (
                penTransactionBean!!.isNotaryClient
                    || penTransactionBean!!.notaryPin != null
                    || penTransactionBean!!.notaryStatus == PenTransactionDAO.NOTARY_STATUS_AWAITING_QUESTIONS
            )
    }

    /**
     * With minAttach 3, two attachments give false and three give true; a minAttach of zero or
     * less allows any count, including none.
     */
    fun isAllowedToSave(noOfAttachments: Int): Boolean {
        // Either not limiting or has reached min limit
        return if (minAttach > 0 && noOfAttachments < minAttach) {
            false
        } else {
            true
        }
    }
}
