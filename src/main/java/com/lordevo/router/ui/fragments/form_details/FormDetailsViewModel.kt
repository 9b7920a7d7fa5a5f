/*
 * Holds the state of one form's detail screen: a pen transaction, its attached files and LiveData
 * flags that screen events update. Attached photos come from the loaded file vector when it has
 * entries, and from the DAO otherwise. Verification, file loading and deletion run as AsyncTasks.
 * penTransactionBean and screenConfigurator are lateinit and must be set before the updaters, the
 * bind methods, verifyForm or deleteForm are called. clearData cancels a pending file load and
 * clears the file name.
 */
package com.lordevo.router.ui.fragments.form_details

import android.app.Application
import android.os.AsyncTask

import com.lordevo.router.database.Async.GetTransactionFilesAsync
import com.lordevo.router.database.PenTransactionDAO
import com.lordevo.router.database.TransactionFilesDAO
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.database.beans.TransactionFileBean
import com.lordevo.router.extensions.avoidException
import com.lordevo.router.service.DestinyService
import com.lordevo.router.ui.base.viewmodel.BaseAndroidViewModel
import com.lordevo.router.ui.fragments.form_details.async.UpdateStatusAsync
import com.lordevo.router.ui.fragments.form_details.configurator.BaseUiDataModel
import com.lordevo.router.ui.fragments.form_details.configurator.ScreenConfigurator
import com.lordevo.router.verification.PrepareVerificationAsync

import java.util.Vector

class FormDetailsViewModel(private var app : Application) : BaseAndroidViewModel(app) {

    var transactionFileBeanVector: Vector<TransactionFileBean>? = null
    lateinit var penTransactionBean: PenTransactionBean
    var getTransactionFilesAsync : GetTransactionFilesAsync? = null
    var pgcFileName: String? = null
    var baseUiDataModel: BaseUiDataModel = BaseUiDataModel()

    lateinit var screenConfigurator: ScreenConfigurator
    //region Data getters
    fun getListOfAttachedPhotos(key: Int): ArrayList<TransactionFileBean>? {
        // With a non-empty vector, returns every entry but the last, so three files give the first
        // two. Otherwise it queries the DAO by key inside avoidException(TAG), and the result
        // stays null if that assignment never completes.
        var attachedPhotosList : ArrayList<TransactionFileBean>? = null
        val list = ArrayList<TransactionFileBean>()
        val size = transactionFileBeanVector?.size
        if (size != null && size > 0) {
            // Every file except the last one in the vector
            for (i in transactionFileBeanVector!!.withIndex()){
                // This is a one-based position, so it equals size only at the final element.
                val index = i.index + 1
                if(index != size
                        || size == null){
                    list.add(i.value)
                }
            }
            attachedPhotosList = list
        }
        else{
            val dao = TransactionFilesDAO.getInstance() as TransactionFilesDAO
            avoidException(TAG) {
                attachedPhotosList = dao.getAttachedFormPhotos(key, app)
            }
        }
        return attachedPhotosList
    }
    //endregion Data getters

    //region Main actions
    fun verifyForm() {
        if (DestinyService.isVerifying()) {
            // We have some other transaction verifying, don't interfere.
            return
        }
        // The verify flag is set before execution, and pgcFileName, which may be null, is the
        // task's only argument.
        val prepVerAsync = PrepareVerificationAsync(app, penTransactionBean)
        prepVerAsync.verify = true
        prepVerAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pgcFileName)
    }

    fun getTransactionFiles(key: Int, handler: GetTransactionFilesAsync.GetTransactionFilesAsyncHandler) {
        // The task is kept so that clearData can cancel it; a second call replaces the reference
        // without cancelling the earlier task.
        getTransactionFilesAsync = GetTransactionFilesAsync(app, handler)
        getTransactionFilesAsync?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key)
    }

    //endregion Main actions

    //region Updaters
    fun updateNotaryCompleteStatus() { // Notary & Notary client
        penTransactionBean.notaryStatus = PenTransactionDAO.NOTARY_STATUS_COMPLETE //Notary done/proceed to next state(ok)
        penTransactionBean.isAwaitingNotary = false   //Notary done/proceed to next state(ok)
        // If no other circumstance(gps,attach...)for awaiting:
        if (!(penTransactionBean.isAwaitingGps) && !(penTransactionBean.isAwaitingAttach) && !(penTransactionBean.isAwaitingVerification))
            // The status changes only when no GPS, attach or verification wait remains; otherwise
            // only the notary fields change.
            penTransactionBean.updateStatus(0) //Notary done/proceed to next state(ok)
        // Spins on the calling thread until the bean reports isSaved, so the method returns only
        // once that flag is true.
        do {
        } while(!penTransactionBean.isSaved)
    }

    fun updateNotaryAwaitingStatus() { // Only triggers screen update - no transaction status change for now //Notary from notary proceed to next state(ok)
        penTransactionBean.notaryStatus =  PenTransactionDAO.NOTARY_STATUS_AWAITING_QUESTIONS //from screen
        do {
        } while(!penTransactionBean.isSaved)
    }
    //endregion Updaters

    //region Cleaners
    fun clearData() {
        // cancel(true) allows the running task's thread to be interrupted, and dropping the
        // reference lets a later getTransactionFiles start fresh.
        if (getTransactionFilesAsync != null) {
            getTransactionFilesAsync?.cancel(true)
            getTransactionFilesAsync = null
        }
        pgcFileName = null
    }
    //endregion Cleaners

    fun deleteForm(resultReceivedCallback: UpdateStatusAsync.ResultReceivedCallback) {
        // Runs on AsyncTask's default executor, while the other tasks here use
        // THREAD_POOL_EXECUTOR.
        UpdateStatusAsync(penTransactionBean, resultReceivedCallback, 10).execute()
    }

    fun isPossibleToShowGPS() : Boolean{
        return penTransactionBean.gpsTime != null
    }

    fun isPossibleToShowNotary() : Boolean{
        // Notary shows only when notary is no longer awaited and either the user is a notary
        // client or a notary PIN exists.
        return !penTransactionBean.isAwaitingNotary &&
                (penTransactionBean.isNotaryClient || penTransactionBean.notaryPin != null)
    }

    //region Show if possible
    fun showGpsIfPossible(){
        if(isPossibleToShowGPS()){
            // Setting value directly needs the main thread; when GPS can't show, the flag is left
            // as it was rather than set to false.
            baseUiDataModel.showGPSLiveData.value = true
        }
    }

    fun showNotaryIfPossible(){
        if(isPossibleToShowNotary()){
            baseUiDataModel.showNotaryLiveData.value = true
        }
    }
    //endregion Show if possible

    //region Showing base binds
    fun showGPSBind() {
        screenConfigurator.gpsPartConfigurator.showGPS()
    }

    fun showNotaryBind(showDialog : Boolean) {
        screenConfigurator.notaryPartConfigurator.showNotary(showDialog)
    }

    fun discardFormBind(showDialog : Boolean) {
        screenConfigurator.discardFormConfigurator.discardForm(showDialog)
    }

    fun showAttachBind(withListener: Boolean) {
        screenConfigurator.attachPartConfigurator.showAttach(withListener)
    }

    fun showVerifyBind() {
        screenConfigurator.verifyPartConfigurator.showVerify()
    }
    //endregion Showing base binds

    //region Notary callbacks
    fun onNotaryNotaryReturned() {
        updateNotaryAwaitingStatus()
        baseUiDataModel.showNotaryLiveData.value = true
    }

    fun onNotaryClientReturned() {
        // Marking the client first means that, once isAwaitingNotary is cleared,
        // isPossibleToShowNotary would hold true.
        penTransactionBean.isNotaryClient = true
        updateNotaryCompleteStatus()
        baseUiDataModel.showNotaryLiveData.value = true
    }

    fun onNotNotaryReturned() {
        // Observers receive false, then true after the status update only if notary can be shown.
        baseUiDataModel.showNotaryLiveData.value = false
        updateNotaryCompleteStatus()
        showNotaryIfPossible()
    }
    //endregion Notary callbacks

    companion object {
        private const val TAG : String = "FormDetailsVM"
    }
}
