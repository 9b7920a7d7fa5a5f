package com.lordevo.router.neopencontroller.helpers.contracts

import com.lordevo.router.ui.fragments.home.models.GetFormsProcessStarted
import kr.neolab.sdk.ink.structure.Stroke
import kr.neolab.sdk.pen.penmsg.PenMsg

/**
 * Offline data retrieval across pens. The running flag is read and set here, and the address
 * passed to initFormAndSaveToFile may be null.
 */
interface PenDataContract {
    fun requestOfflineData()
    fun onOfflineDataNoteListReceived(penMsg: PenMsg)
    fun continueOfflineScan()
    fun processRetrievedForms()
    fun checkNextPen()
    fun initNeoFormsFromPenMessage(penMsg: PenMsg)
    fun isOfflineRunning(): Boolean
    fun setIsOfflineRunning(isRunning: Boolean)
    fun setGetFormsProcessModel(model: GetFormsProcessStarted)
    fun initFormAndSaveToFile(address: String?, strokes: Array<Stroke>, sectionId: Int, ownerId: Int, noteId: Int)

}
