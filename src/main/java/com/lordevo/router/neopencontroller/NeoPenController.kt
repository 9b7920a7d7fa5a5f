/*
 * Coordinates a single Neo smart pen connection on top of the pen SDK's PenCtrl singleton, acting
 * as its message, dot and offline-data listener. initialise must run first to build the helpers
 * and bind the SDK to a context, then startPen registers the listeners and starts Bluetooth pen
 * watching. onReceiveMessage routes each numeric SDK message type to a helper or to local
 * handlers. A pen-details request keeps its delegate and a partial NeoPenDetails in shared fields,
 * which the authorization, firmware and status handlers fill in and clear in turn.
 */
package com.lordevo.router.neopencontroller

import android.content.Context
import android.text.format.DateFormat
import com.lordevo.R
import com.lordevo.router.extensions.avoidException
import com.lordevo.router.neopencontroller.bluetooth.BluetoothContract
import com.lordevo.router.neopencontroller.bluetooth.BluetoothPenFinder
import com.lordevo.router.neopencontroller.helpers.AutoOnOffHelper
import com.lordevo.router.neopencontroller.helpers.AutoShutdownTimeHelper
import com.lordevo.router.neopencontroller.helpers.BeepOnOffHelper
import com.lordevo.router.neopencontroller.helpers.EncryptionHelper
import com.lordevo.router.neopencontroller.helpers.PenConnectionHelper
import com.lordevo.router.neopencontroller.helpers.PenDataHandleHelper
import com.lordevo.router.neopencontroller.helpers.PenPasscodeHelper
import com.lordevo.router.neopencontroller.helpers.PenSensitivityHelper
import com.lordevo.router.neopencontroller.helpers.contracts.AutoOnOffContract
import com.lordevo.router.neopencontroller.helpers.contracts.BeepOnOffContract
import com.lordevo.router.neopencontroller.helpers.contracts.PenDataContract
import com.lordevo.router.ui.fragments.home.models.ShowMessageEvent
import com.lordevo.router.ui.fragments.pen_configuration.NeoPenDetails
import com.lordevo.router.utilities.BaseLogger
import com.lordevo.router.utilities.BluetoothHelper
import com.lordevo.router.utilities.FileSystemAPI
import java.lang.ref.WeakReference
import java.util.Date
import kr.neolab.sdk.ink.structure.Dot
import kr.neolab.sdk.ink.structure.Stroke
import kr.neolab.sdk.pen.PenCtrl
import kr.neolab.sdk.pen.penmsg.IOfflineDataListener
import kr.neolab.sdk.pen.penmsg.IPenDotListener
import kr.neolab.sdk.pen.penmsg.IPenMsgListener
import kr.neolab.sdk.pen.penmsg.PenMsg
import org.greenrobot.eventbus.EventBus

object NeoPenController : IPenMsgListener, IPenDotListener, IOfflineDataListener {

    private const val TAG = "NeoPenController"

    /**
     * Held weakly so this singleton does not keep the context alive; each use checks get() for
     * null and skips posting a message when the context is gone.
     */
    lateinit var contextRef: WeakReference<Context>

    lateinit var bluetoothPenFinder: BluetoothContract

    val penController = PenCtrl.getInstance()

    lateinit var penPasscodeHelper: PenPasscodeHelper

    lateinit var penDataHelper: PenDataContract

    lateinit var encryptionHelper: EncryptionHelper

    lateinit var autoOnOffHelper: AutoOnOffContract

    lateinit var beepOnOffHelper: BeepOnOffContract

    lateinit var autoShutdownTimeHelper: AutoShutdownTimeHelper

    lateinit var penSensitivityHelper: PenSensitivityHelper

    /**
     * Index into the paired-device list, used for pen names when no address is known and by
     * isLastDeviceIndexSelected.
     */
    var penIndex: Int = 0

    lateinit var penConnectionHelper: PenConnectionHelper

    var uiUpdater: UiUpdater? = null

    /**
     * Must be called before any other member, since every helper is a lateinit property that
     * throws if read before initHelpers assigns it.
     */
    fun initialise(context: Context){
        this.contextRef = WeakReference(context)
        initHelpers(context)
        penController?.let {
            it.setContext(context)
        }
        penController.registerBroadcastBTDuplicate()
        penController.reqAddUsingNoteAll()
    }

    private fun initHelpers(context: Context) {
        bluetoothPenFinder = BluetoothPenFinder(context)
        penPasscodeHelper = PenPasscodeHelper()
        penDataHelper = PenDataHandleHelper(context, bluetoothPenFinder)
        encryptionHelper = EncryptionHelper()
        autoOnOffHelper = AutoOnOffHelper()
        beepOnOffHelper = BeepOnOffHelper()
        autoShutdownTimeHelper = AutoShutdownTimeHelper()
        penSensitivityHelper = PenSensitivityHelper()
        penConnectionHelper = PenConnectionHelper()
    }

    /**
     * Re-registers this object as all three SDK listeners, so repeated calls replace rather than
     * stack listeners.
     */
    fun startPen(){
        penController?.let {
            it.setListener(this)
        }
        penController.setDotListener(this)
        penController.setOffLineDataListener(this)

        // Watching is stopped before it is restarted, and the offline download folder is set in
        // between; any exception is only logged, leaving the listeners registered.
        try {
            bluetoothPenFinder.stopWatchingForPens()
            val appSpecificDirectory =
                    FileSystemAPI.getInstance().getNeoDownloadDirectory(contextRef.get())
            penController.setOfflineDataLocation(appSpecificDirectory)
            bluetoothPenFinder.startWatchingForPens()
        }catch (ex: Exception){
            BaseLogger.logError(TAG, ex.message)
        }
    }

    /**
     * For example, with three paired devices this is true only when penIndex is 2; with none it
     * compares against -1.
     */
    fun isLastDeviceIndexSelected(): Boolean {
        return penIndex == bluetoothPenFinder.getPairedDevices().size - 1
    }

    /**
     * Shared state of an in-progress details request, set by getDetails and cleared when the
     * status arrives or when no device is found.
     */
    private var returnDetails: NeoPenDetails? = null
    private var detailsDelegate: NeoPenDetailsDelegate? = null

    /**
     * Returns true once a connection has been started for the device at penIndex; the details are
     * delivered later through the delegate, after the authorization and status messages arrive.
     */
    fun getDetails(delegate: NeoPenDetailsDelegate, penIndex: Int): Boolean {
        detailsDelegate = delegate
        returnDetails = NeoPenDetails()
        val currentDevice = bluetoothPenFinder.getCurrentDevice(penIndex)
        currentDevice?.let {
            returnDetails?.macAddress = currentDevice.address
            returnDetails?.penName = BluetoothHelper.getName(currentDevice)
            connectToPen(currentDevice.address)
            return true
        }
        detailsDelegate = null
        returnDetails = null
        return false
    }

    //region Logging

    fun postMessage(message: String) {
        EventBus.getDefault().post(ShowMessageEvent(message))
    }

    private fun showLogPenMessage(penMsg: PenMsg) {
        BaseLogger.logDebugMessage(TAG, "Message " + penMsg.penMsgType + ". Content: " + penMsg.content)
    }

    //endregion

    //region Pen Callback (Connect/Disconnect/PenAuthoorised)

    // Dispatches on the raw pen message type codes reported by the pen SDK
    override fun onReceiveMessage(btAddress: String?, penMsg: PenMsg) {
        showLogPenMessage(penMsg)
        // Types not listed fall into the else branch and are ignored after logging.
        when(penMsg.penMsgType){
            // In both this branch and the disconnect branch, a running offline scan moves on to
            // the next pen before the connection callback is told.
            3 ->  {
                contextRef.get()?.let {
                    postMessage(it.getString(R.string.pen_controller_last_pen_connected_failed, bluetoothPenFinder.getPenNameByIndex(penIndex)))
                }
                if (penDataHelper.isOfflineRunning())
                    penDataHelper.checkNextPen()
                penConnectionHelper.neoPenConnectedCallback?.onNeoPenConnectionFailed(penMsg.penMsgType)
            }
            // The passcode and encryption flag are reset only when the connecting address differs
            // from the last authorized one, so reconnecting the same pen keeps them.
            2 -> {
                if (currentConnectedPenAddress == null || currentConnectedPenAddress != btAddress){
                    penPasscodeHelper.clearPasscode()
                    encryptionHelper.setIsEncryptionEnabled(false)
                }
                showPenConnectedStatusMessage(true, btAddress)
            }
            4 -> {
                showPenConnectedStatusMessage(false, btAddress)
                if (penDataHelper.isOfflineRunning())
                    penDataHelper.checkNextPen()
            }
            5 -> onPenAuthorized(btAddress)
            // An encryption key is requested from the pen and the helper's flag is set at the same
            // time.
            240 -> {
                penController.reqEncryptionKey()
                encryptionHelper.setIsEncryptionEnabled(true)
            }
            100 -> encryptionHelper.onEventPowerOff(penMsg)
            81 -> penPasscodeHelper.requireToInputPenPasscode(penMsg)
            82,
            83 -> penPasscodeHelper.checkPenMessageResult(penMsg)
            17 -> onPenStatusReceived(penMsg)
            16 -> setPenFWVersion(penMsg)
            22 -> autoOnOffHelper.onAutoPowerOnResult(penMsg)
            23 -> beepOnOffHelper.onBeepOnPowerOnResult(penMsg)
            21 -> penSensitivityHelper.onPenSensitivityResult(penMsg)
            20 -> autoShutdownTimeHelper.onAutShutdownTimeResult(penMsg)
            48 -> penDataHelper.onOfflineDataNoteListReceived(penMsg)
            53 -> penDataHelper.initNeoFormsFromPenMessage(penMsg)
            51 ->  penDataHelper.processRetrievedForms()
            // The pen is disconnected before the offline flag is cleared.
            52 -> {
                penController.disconnect()
                penDataHelper.setIsOfflineRunning(false)
            }
            55 -> {
                if (penDataHelper.isOfflineRunning()) {
                    penDataHelper.continueOfflineScan()
                }
            }
            6 -> {
                penDataHelper.setIsOfflineRunning(false)
            }
            else -> return
        }
    }

    var currentConnectedPenAddress: String? = ""

    var penConnected = false

    /**
     * The name is looked up by address when the SDK supplies one, otherwise by the current
     * penIndex.
     */
    private fun showPenConnectedStatusMessage(connected: Boolean, btAddress: String?) {
        val name = if (btAddress != null)
            bluetoothPenFinder.getPenNameByAddress(btAddress)
        else
            bluetoothPenFinder.getPenNameByIndex(penIndex)

        contextRef.get()?.let {
            if (connected) postMessage(it.getString(R.string.pen_controller_pen_connected, name))
            else postMessage("Ready to connect $name")
        }
    }

    /**
     * Marks the pen as connected and records its address, which the connect branch of
     * onReceiveMessage later compares against.
     */
    private fun onPenAuthorized(btAddress: String?) {
        penConnected = true
        currentConnectedPenAddress = btAddress
        penPasscodeHelper.clearRetryModels()
        uiUpdater?.uiDataSender?.sendEmptyMessage(10)
        // Only the first matching case runs: a pending details request wins over an offline scan,
        // which wins over a connection callback, and with none of them the pen is disconnected.
        when {
            detailsDelegate != null -> penController?.reqPenStatus()
            penDataHelper.isOfflineRunning() -> penController?.reqOfflineDataList()
            penConnectionHelper.neoPenConnectedCallback != null ->
                penConnectionHelper.neoPenConnectedCallback?.onNeopenConnected(penController.connectedDevice)
            else -> penController.disconnect()
        }
    }

    /**
     * Ignores status messages unless a details request is pending, so only getDetails-driven
     * connections report details.
     */
    private fun onPenStatusReceived(penMsg: PenMsg) {
        if (detailsDelegate == null)
            return
        val contentJSON = penMsg.contentByJSONObject
        // The pen is released before the fields are parsed, so a parse failure still leaves it
        // disconnected.
        disconnectThePen()
        try {
            returnDetails?.let { details ->
                details.battery = contentJSON.getInt("battery")
                details.memory = contentJSON.getInt("used_memory")
                details.autoPowerOffTime = contentJSON.getInt("auto_power_off_time")
                details.autoPowerOnOff = contentJSON.getBoolean("auto_power_onoff")
                details.autoBeepOnOff = contentJSON.getBoolean("beep")
                details.dateTime = dateTimeResult(contentJSON.getString("timetick"))
                detailsDelegate?.detailsRetrieved(details)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            detailsDelegate?.detailsFailed()
        } finally {
            detailsDelegate = null
            returnDetails = null
        }
    }

    // Formats a millisecond timestamp for display
    private fun dateTimeResult(longV: String): String {
        // A non-numeric value throws NumberFormatException, which onPenStatusReceived catches and
        // reports as detailsFailed.
        val parseLong = longV.toLong()
        return DateFormat.format("dd/MM/yyyy hh:mm a", Date(parseLong)).toString()
    }

    private fun setPenFWVersion(penMsg: PenMsg) {
        val contentJSON = penMsg.contentByJSONObject
        // Fills the firmware field only while a details request is open; a missing key is handled
        // by avoidException instead of reaching the caller.
        avoidException(TAG) {
            returnDetails?.firmware = contentJSON.getString("pen_fw_version")
        }
    }

    //endregion

    //region Dots

    override fun onReceiveDot(btAddress: String?, dot: Dot) {

    }

    //endregion

    //region NeoForms

    override fun onReceiveOfflineStrokes(btAddress: String?, strokesArray: Array<Stroke>, sectionId: Int, ownerId: Int, noteId: Int) {
        // The SDK's offline strokes are handed straight to the data helper together with their
        // section, owner and note identifiers.
        penDataHelper.initFormAndSaveToFile(btAddress, strokesArray, sectionId, ownerId, noteId)
    }

    //endregion

    //region Connect / Disconnect

    fun connectToPen(address: String, penNameCallback: String? = null) {
        enableEncryption()
        contextRef.get()?.let {
            // An explicit name from the caller takes precedence; otherwise the name comes from
            // penIndex, which getDetails never updates to match its own penIndex argument.
            val name =  penNameCallback ?: bluetoothPenFinder.getPenNameByIndex(penIndex)
            postMessage(it.getString(R.string.pen_controller_pen_connecting, name))
        }
        penController?.connect(address)
    }

    private fun enableEncryption() {
    }

    fun disconnectThePen() {
        // Guarded by penConnected, which onPenAuthorized sets, so a pen that never reached
        // authorization is not told to disconnect.
        if (penConnected)
            penController?.disconnect()
    }

    fun onTerminate() {
        // Undoes the duplicate-Bluetooth broadcast registration that initialise made.
        penController?.unregisterBroadcastBTDuplicate()
    }

    //endregion
}
