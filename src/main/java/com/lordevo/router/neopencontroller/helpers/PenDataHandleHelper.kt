/*
 * Runs an offline-data scan across paired smart pens and stores each note that has ink as a
 * deflate-compressed JSON .neo file. requestOfflineData starts the scan and connects to the paired
 * device at controller.penIndex. The pen's note list arrives in onOfflineDataNoteListReceived,
 * which requests one note; the note's strokes then go through initNeoFormsFromPenMessage and
 * processRetrievedForms, or through initFormAndSaveToFile, into currentForm before it is written.
 * Each write ends by asking for the note list again, so notes are fetched one at a time, and
 * checkNextPen moves to the next paired device or ends the scan. The running flag lives in the
 * GetFormsProcessStarted model, and the formProcessing flag stops a second form from being built
 * while one is in progress.
 */
package com.lordevo.router.neopencontroller.helpers

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.lordevo.R
import com.lordevo.router.core.TransactionLocator
import com.lordevo.router.exceptions.PlatformNotSupportedException
import com.lordevo.router.neopen.NeoForm
import com.lordevo.router.neopen.NeoPage
import com.lordevo.router.neopen.NeoPoint
import com.lordevo.router.neopen.NeoStroke
import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.bluetooth.BluetoothContract
import com.lordevo.router.neopencontroller.helpers.contracts.PenDataContract
import com.lordevo.router.ui.fragments.home.models.GetFormsProcessStarted
import com.lordevo.router.utilities.BaseLogger
import com.lordevo.router.utilities.FileSystemAPI
import com.lordevo.router.utilities.FileTools
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.DeflaterOutputStream
import kr.neolab.sdk.ink.structure.Dot
import kr.neolab.sdk.ink.structure.Stroke
import kr.neolab.sdk.pen.offline.OfflineFileParser
import kr.neolab.sdk.pen.penmsg.PenMsg
import org.json.JSONException

/**
 * Also implements BluetoothContract, and every Bluetooth query below is passed straight to the
 * injected bluetoothContract.
 */
class PenDataHandleHelper(
    val context: Context,
    private val bluetoothContract: BluetoothContract
) :
    PenDataContract,
    BluetoothContract {
    /**
     * Identifiers of one note listed by the pen; each field stays at -1 until initFoundNotes
     * copies the JSON values in.
     */
    private class Note {
        var sectionId: Int = -1
        var ownerId: Int = -1
        var noteId: Int = -1
    }

    /**
     * Holds the NeoPenController object, whose penIndex is the scan position shared by every
     * method here.
     */
    private var controller: NeoPenController = NeoPenController
    private var getFormsProcessStarted: GetFormsProcessStarted? = null
    private val foundNotes: MutableList<Note> = ArrayList()
    /**
     * Counts the files written during the current scan; checkNextPen reports it in the summary and
     * then resets it.
     */
    private var fileCount = 0
    private var currentForm: NeoForm? = null
    /**
     * Set when a form starts being built and cleared once it is written or dropped; while it is
     * true, new stroke data is ignored.
     */
    private var formProcessing = false

    /**
     * Read only in checkNextPen: when true at the end of a scan, a not-connected line is added to
     * the summary and the flag is cleared.
     */
    private var penOffline = false

    /**
     * Does nothing while a scan is running, and stops early with a message if the Bluetooth check
     * fails; otherwise it marks the scan as running, stops pen watching and starts from the first
     * paired device.
     */
    override fun requestOfflineData() {
        if (isOfflineRunning()) {
            return
        }

        if (!controller.bluetoothPenFinder.checkBluetooth()) {
            controller.postMessage(context.getString(R.string.pen_controller_bluetooth))
            return
        }

        getFormsProcessStarted?.isStarted?.set(true)
        controller.bluetoothPenFinder.stopWatchingForPens()

        controller.penIndex = 0
        fileCount = 0
        controller.postMessage(context.getString(R.string.pen_controller_check_forms))

        controller.penPasscodeHelper.setPasswordIsRequired()

        retrieveOfflineDataFromPen()
    }

    override fun setGetFormsProcessModel(model: GetFormsProcessStarted) {
        getFormsProcessStarted = model
    }

    /**
     * If the Bluetooth check fails it posts a message but still goes on. The scan ends when the
     * index is past the paired list; with 2 paired pens and penIndex 2, the check is 2 > 1, so "no
     * pens" is posted and the running flag is cleared.
     */
    private fun retrieveOfflineDataFromPen() {
        if (!controller.bluetoothPenFinder.checkBluetooth()) {
            controller.postMessage(context.getString(R.string.pen_controller_bluetooth_off))
        }
        if ((getPairedDevices().size == 0) || controller.penIndex > (getPairedDevices().size - 1)) {
            controller.postMessage(context.getString(R.string.pen_controller_no_pens))
            getFormsProcessStarted?.isStarted?.set(false)
            return
        }
        val device = getPairedDevices()[controller.penIndex]
        controller.connectToPen(device.address)
    }

    override fun continueOfflineScan() {
        controller.disconnectThePen()
    }

    /**
     * At the last device this resets the index, posts the summary and restarts pen watching. A
     * fileCount of 0 shows the "no" string, and 3 shows "3". At any other device it moves penIndex
     * forward and connects to the next pen.
     */
    override fun checkNextPen() {
        if (controller.isLastDeviceIndexSelected()) {
            controller.penIndex = 0
            val fileCountString = if (fileCount == 0) {
                context.getString(R.string.pen_controller_no)
            } else {
                "$fileCount"
            }

            var message =
                context.getString(R.string.pen_controller_scan_completed, fileCountString)
            if (penOffline) {
                penOffline = false
                message += "\n" + context.getString(R.string.pen_controller_pen_not_connected)
            }
            controller.postMessage(message)
            getFormsProcessStarted?.isStarted?.set(false)
            controller.bluetoothPenFinder.startWatchingForPens()
            fileCount = 0
            return
        }
        controller.penIndex += 1
        controller.postMessage(context.getString(R.string.pen_controller_check_next_pen))
        retrieveOfflineDataFromPen()
    }

    /**
     * The notes are sorted by owner, then section, then note, and only the first one is requested.
     * After that note is written or dropped, the list is asked for again, so each note is handled
     * on its own pass. An empty list, or any exception while reading the list, moves on through
     * continueOfflineScan.
     */
    override fun onOfflineDataNoteListReceived(penMsg: PenMsg) {
        try {

            initFoundNotes(penMsg)
            foundNotes.sortWith(compareBy({it.ownerId}, { it.sectionId }, { it.noteId }))

            if (foundNotes.size > 0) {
                controller.postMessage(
                    context.getString(
                        R.string.pen_controller_retrieving_forms,
                        foundNotes.size
                    )
                )
                val note = foundNotes[0]
                controller.penController?.reqOfflineData(
                    note.sectionId,
                    note.ownerId,
                    note.noteId
                )
                return
            }

        } catch (ex: Exception) {
            BaseLogger.logError(TAG, ex.message)
        }

        continueOfflineScan()
    }

    /**
     * Clears the list first, so it holds only the latest message. A missing key makes getInt throw
     * JSONException, which the caller catches.
     */
    @Throws(JSONException::class)
    private fun initFoundNotes(penMsg: PenMsg) {
        val contentByJSONArray = penMsg.contentByJSONArray
        foundNotes.clear()
        for (j in 0 until contentByJSONArray.length()) {
            val jsonArrayContent = contentByJSONArray.getJSONObject(j)
            val ownerId = jsonArrayContent.getInt("owner_id")
            val sectionId = jsonArrayContent.getInt("section_id")
            val noteId = jsonArrayContent.getInt("note_id")

            val note = Note()
            note.sectionId = sectionId
            note.ownerId = ownerId
            note.noteId = noteId

            foundNotes.add(note)
        }
    }

    /**
     * Writes currentForm only if at least one of its pages holds a stroke. Otherwise, or after any
     * failure, the form is dropped, the flag is cleared and the note list is requested again,
     * which keeps the note-by-note loop going.
     */
    override fun processRetrievedForms() {
        try {

            var pagesWithStrokesExist = false
            if (currentForm != null) {
                for (page in currentForm!!.pages) {
                    if (page.strokes.size > 0) {
                        pagesWithStrokesExist = true
                        break
                    }
                }
            }

            if (!pagesWithStrokesExist) {
                formProcessing = false
                currentForm = null
                controller.penController?.reqOfflineDataList()
                return
            }

            ++fileCount

            val directory = File(
                FileSystemAPI.getInstance()
                    .getIncomingPGCDirectory(NeoPenController.contextRef.get())
            )
            val dateFormat = SimpleDateFormat(DATE_FORMAT)

            // The connected-device address at the scan index, with its colons removed, becomes
            // part of the file name; "AA:BB" becomes "AABB".
            val deviceAddress = getConnectedDevices()[NeoPenController.penIndex].replace(":", "")

            // The single S in DATE_FORMAT prints milliseconds without zero padding, so two files
            // written in the same second can differ only in that field.
            val fileName = "V2_${deviceAddress}_${dateFormat.format(Date())}.neo"

            var json: String? = null
            val contents: ByteArray? = null

            currentForm?.updateAllArrays()
            // The form is serialised with 4-space indentation and then cleared, so the next note
            // starts a new form.
            json = currentForm?.toString(4)
            currentForm = null

            if (json != null) {
                // The stripped bytes are not written; the indented JSON is compressed below
                json.replace("\\s+".toRegex(), "").toByteArray(Charsets.UTF_8)
            }

            FileTools.writeFile(directory, fileName, if (json != null) compress(json) else contents)

            controller.penController?.reqOfflineDataList()

            formProcessing = false
            startTransactionLocator()

        } catch (ex: Exception) {
            ex.printStackTrace()
            currentForm = null
            formProcessing = false
            controller.penController?.reqOfflineDataList()
        }
    }

    /**
     * Stops at once if a form is already being built. Otherwise it reads the note ids and the
     * saved file path from the message, parses that file into SDK strokes and adds them to
     * currentForm.
     */
    override fun initNeoFormsFromPenMessage(penMsg: PenMsg) {

        try {
            if (formProcessing) {
                return
            }
            formProcessing = true

            val jsonObject = penMsg.contentByJSONObject
            val sectionId = jsonObject.getInt("section_id")
            val ownerId = jsonObject.getInt("owner_id")
            val noteId = jsonObject.getInt("note_id")
            val savedFile = jsonObject.getString("file_path")

            val file = File(savedFile)
            val parser = OfflineFileParser(file)

            val strokes: Array<Stroke> = parser.parse()

            // Init the form we are working on
            if (currentForm == null || (currentForm!!.sectionId != sectionId || currentForm!!.noteId != noteId)) {

                val deviceAddress = getConnectedDevices()[controller.penIndex]
                currentForm = NeoForm(deviceAddress, sectionId, ownerId, noteId)
            }

            var page: NeoPage? = null

            for (stroke: Stroke in strokes) {

                // A new page is added whenever a stroke's pageId differs from the previous
                // stroke's, so strokes are grouped by consecutive runs of the same page.
                if (page == null || (page.pageId != stroke.pageId)) {
                    page = currentForm?.addPage(NeoPage(stroke.pageId))
                }

                // The stroke start is divided by 1000. Dot times are then stored relative to that
                // start: a stroke starting at 5000 with a dot at 5120 stores 120 for that dot.
                val neoStroke = NeoStroke(stroke.timeStampStart / 1000)

                for (dot: Dot in stroke.dots) {

                    val point = NeoPoint(
                        dot.x,
                        dot.y,
                        dot.pressure,
                        dot.timestamp - stroke.timeStampStart)

                    neoStroke.addDot(point)
                }

                // Strokes without dots are left off the page.
                if (stroke.dots.size != 0) {
                    page?.addStroke(neoStroke)
                }
            }

        } catch (exception: Exception) {
            BaseLogger.logError(TAG, exception)
        }
    }

    /**
     * Builds a form from the strokes it is given and saves it. Unlike initNeoFormsFromPenMessage,
     * it keeps the stroke start and dot timestamps as absolute values.
     */
    override fun initFormAndSaveToFile(address: String?, strokes: Array<Stroke>, sectionId: Int, ownerId: Int, noteId: Int) {
        if (formProcessing) {
            return
        }

        formProcessing = true
        // If the form cannot be set up, the flag is cleared before the exception is rethrown, so
        // later calls are not blocked.
        try {
            initCurrentForm(sectionId, ownerId, noteId)
        } catch (ex: Exception) {
            formProcessing = false
            throw ex
        }
        initStrokesOnPage(strokes)

        // A form with no ink is dropped and the note list is requested again without writing a
        // file.
        if (!isStrokesFoundOnAtLeastOnePage()) {
            formProcessing = false
            currentForm = null
            NeoPenController.penController?.reqOfflineDataList()
            return
        }

        // A save failure is only logged and the form dropped; formProcessing is cleared after
        // either outcome.
        try {
            saveFormToFile()

            controller.penController?.reqOfflineDataList()
            startTransactionLocator()

        } catch (ex: Exception) {
            BaseLogger.logError(TAG, ex)
            currentForm = null
        }
        formProcessing = false
    }

    override fun isOfflineRunning(): Boolean {
        // Reports false when no model has been set.
        return getFormsProcessStarted?.isStarted?.get() == true
    }

    override fun setIsOfflineRunning(isRunning: Boolean) {
        getFormsProcessStarted?.isStarted?.set(isRunning)
    }

    @Throws(
        PlatformNotSupportedException::class,
        IOException::class,
        JSONException::class
    )
    private fun saveFormToFile() {
        ++fileCount
        val directory = File(
            FileSystemAPI.getInstance()
                .getIncomingPGCDirectory(NeoPenController.contextRef.get())
        )
        val dateFormat = SimpleDateFormat(DATE_FORMAT)
        val deviceAddress = getConnectedDevices()[controller.penIndex].replace(":", "")
        val fileName = "V2_${deviceAddress}_${dateFormat.format(Date())}.neo"

        var json: String? = null
        val contents: ByteArray? = null

        currentForm?.updateAllArrays()
        // Drop empty strokes from the indented JSON
        json = currentForm?.toString(INDENT_SPACES)?.replace(
            "\n                {\n                    \"start\": 0,\n                    \"dots\": []\n                },",
            "")
        currentForm = null

        if (json != null) {
            // The stripped bytes are not written; the indented JSON is compressed below
            json.replace("\\s+".toRegex(), "").toByteArray(Charsets.UTF_8)
        }

        FileTools.writeFile(directory, fileName, if (json != null) compress(json) else contents)
    }

    private fun initCurrentForm(sectionId: Int, ownerId: Int, noteId: Int) {
        // A new form is created when there is none or when the section or note differs. The owner
        // alone does not start a new form.
        if ((currentForm == null || currentForm!!.sectionId != sectionId) || (currentForm == null || currentForm!!.noteId != noteId)) {

            // Here the device address has its colons stripped before it keys the form, unlike
            // initNeoFormsFromPenMessage.
            val deviceAddress = getConnectedDevices()[NeoPenController.penIndex].replace(":", "")

            currentForm = NeoForm(deviceAddress, sectionId, ownerId, noteId)
        }
    }

    /**
     * Adds a new page each time the pageId changes from the previous stroke. Strokes without dots
     * are skipped.
     */
    private fun initStrokesOnPage(strokes: Array<Stroke>) {
        var page: NeoPage? = null

        for (stroke: Stroke in strokes) {

            if (page == null || (page.pageId != stroke.pageId)) {
                page = currentForm?.addPage(NeoPage(stroke.pageId))
            }

            val neoStroke = NeoStroke(stroke.timeStampStart)

            for (dot: Dot in stroke.dots) {

                val point = NeoPoint(dot.x, dot.y, dot.pressure, dot.timestamp)

                neoStroke.addDot(point)
            }

            if (neoStroke.dots.size != 0) {
                page?.addStroke(neoStroke)
            }
        }
    }

    /**
     * True as soon as any page of currentForm has at least one stroke; false when there is no
     * form.
     */
    private fun isStrokesFoundOnAtLeastOnePage(): Boolean {

        var pagesWithStrokesExist = false
        if (currentForm != null) {
            for (page in currentForm!!.pages) {
                if (page.strokes.size > 0) {
                    pagesWithStrokesExist = true
                    break
                }
            }
        }

        return pagesWithStrokesExist
    }

    /**
     * Creates and starts a new TransactionLocator after each saved file.
     */
    private fun startTransactionLocator() {
        val locator = TransactionLocator(controller.contextRef.get())
        locator.start()
    }

    /**
     * Deflates the UTF-8 bytes in zlib format. close() must come before toByteArray, because it
     * writes out the final compressed block; an IOException is rethrown as an AssertionError.
     */
    private fun compress(str: String): ByteArray {
        val buffer = ByteArrayOutputStream()
        try {
            val deflater: OutputStream = DeflaterOutputStream(buffer)
            deflater.write(str.toByteArray(charset("UTF-8")))
            deflater.close()
        } catch (e: IOException) {
            throw AssertionError(e)
        }
        return buffer.toByteArray()
    }

    companion object {
        private const val TAG = "PenDataHandle"
        /**
         * Used in file names: date, underscore, time, then milliseconds.
         */
        private const val DATE_FORMAT = "yyyyMMdd_HHmmssS"
        private const val INDENT_SPACES = 4
    }

    /**
     * This and the methods after it forward to bluetoothContract unchanged.
     */
    override fun checkBluetooth(): Boolean {
        return bluetoothContract.checkBluetooth()
    }

    override fun getConnectedDevices(): java.util.ArrayList<String> {
        return bluetoothContract.getConnectedDevices()
    }

    override fun getCurrentDevice(deviceIndex: Int): BluetoothDevice? {
        return bluetoothContract.getCurrentDevice(deviceIndex)
    }

    override fun getPairedDevices(): List<BluetoothDevice> {
        return bluetoothContract.getPairedDevices()
    }

    override fun getPenName(mac: String): String? {
        return bluetoothContract.getPenName(mac)
    }

    override fun getPenNameByAddress(address: String): String {
        return bluetoothContract.getPenNameByAddress(address)
    }

    override fun getPenNameByIndex(deviceIndex: Int): String {
        return bluetoothContract.getPenNameByIndex(deviceIndex)
    }

    override fun renameDevice(deviceIndex: Int, newName: String): Boolean {
        return bluetoothContract.renameDevice(deviceIndex, newName)
    }

    override fun startWatchingForPens() {
        return bluetoothContract.startWatchingForPens()
    }

    override fun stopWatchingForPens() {
        return bluetoothContract.stopWatchingForPens()
    }
}
