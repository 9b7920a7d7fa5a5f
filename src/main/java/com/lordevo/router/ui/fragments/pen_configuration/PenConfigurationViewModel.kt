/*
 * Fetches the details of one connected pen through NeoPenController and publishes the outcome as
 * LiveData. It also forwards pen configuration changes to the controller's helpers and serves as
 * delegate for the details request and the choose-device and rename dialogs. The shared deviceId
 * selects which pen each request, dialog and rename targets. requestDetails arms a timeout on the
 * main looper, and detailsRetrieved or detailsFailed cancels it and hides the progress dialog.
 */
package com.lordevo.router.ui.fragments.pen_configuration

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.os.Looper

import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.NeoPenDetailsDelegate
import com.lordevo.router.neopencontroller.callbacks.CertificateDeleteCallback
import com.lordevo.router.neopencontroller.callbacks.CertificateUpdateCallback
import com.lordevo.router.neopencontroller.methods_callers.NeoPenAutoOnOfCallback
import com.lordevo.router.neopencontroller.methods_callers.NeoPenAutoShutdownTimeCallback
import com.lordevo.router.neopencontroller.methods_callers.NeoPenBeepOnOffCallback
import com.lordevo.router.neopencontroller.methods_callers.NeoPenSensitivityCallback
import com.lordevo.router.ui.base.models.ProgressDialogModel
import com.lordevo.router.ui.base.viewmodel.BaseAndroidViewModel
import com.lordevo.router.ui.dialogs.ChooseDeviceDialog
import com.lordevo.router.ui.dialogs.RenameDeviceDialog
import com.lordevo.router.ui.fragments.pen_configuration.configurator.PenConfigurationUiHelper

class PenConfigurationViewModel(app: Application) : BaseAndroidViewModel(app),
        NeoPenDetailsDelegate,
        ChooseDeviceDialog.ChooseDeviceDelegate,
        RenameDeviceDialog.RenameDeviceDelegate {

    private var deviceId: Int = 0
    lateinit var penConfigurationUiHelper: PenConfigurationUiHelper
    var penController = NeoPenController

    var penDetails: MutableLiveData<NeoPenDetails> = MutableLiveData()
    var currentDeviceName: MutableLiveData<String> = MutableLiveData()
    var encryptionResultSuccess: MutableLiveData<Boolean> = MutableLiveData()

    var firstRequest = true
    internal var penTimeOutHandler = Handler(Looper.getMainLooper())

    // On timeout during the first request, move on to the next connected device and retry
    internal var penTimeOutRunnable: Runnable = object : Runnable {
        override fun run() {
            // Give up when details have already arrived once (firstRequest is false) or when the
            // last connected device has been tried; with 3 devices, deviceId 2 meets 2 >= 3 - 1
            // and fails.
            if (!firstRequest || deviceId >= getCountOfConnectedDevices() - 1) {
                detailsFailed()
            } else {
                // Otherwise step to the next device index and ask it for details after a 3 s
                // pause.
                deviceId++
                penTimeOutHandler.postDelayed(object : Runnable {
                    override fun run() {
                        requestDetails()
                    }
                }, CONNECT_DEVICE_DELAY)
            }
        }
    }

    fun getCountOfConnectedDevices(): Int {
        return penController.bluetoothPenFinder.getConnectedDevices().size
    }

    fun requestDetails() {
        // A false result means no request went out, so failure is reported at once; otherwise the
        // 20 s timeout runs until a delegate callback cancels it.
        if (penController.getDetails(this, deviceId)) {
            penTimeOutHandler.postDelayed(penTimeOutRunnable, TIMEOUT_DEVICE_DELAY)
            progressDialogShow.value = ProgressDialogModel(true)
        } else {
            detailsFailed()
        }
    }

    fun setupAutoOnOff(callback: NeoPenAutoOnOfCallback, autoOn: Boolean) {
        penController.autoOnOffHelper.setUpAutoOnOff(callback, autoOn)
    }

    fun setuBeepOnOff(callback: NeoPenBeepOnOffCallback, beepOn: Boolean) {
        penController.beepOnOffHelper.setUpBeepOn(callback, beepOn)
    }

    fun setuAutoShutdownTime(callback: NeoPenAutoShutdownTimeCallback, minute: Short) {
        penController.autoShutdownTimeHelper.setUpAutoShutdownTime(callback, minute)
    }

    fun setUpPenSensitivity(callback: NeoPenSensitivityCallback, level: Short) {
        penController.penSensitivityHelper.setUpPenSensitivity(callback, level)
    }

    fun initChooseDeviceDialog(): ChooseDeviceDialog? {
        // A chooser is only offered when there is a real choice; with zero or one connected device
        // this returns null.
        if (getCountOfConnectedDevices() > 1) {
            val chooseDeviceDialog = ChooseDeviceDialog()
            chooseDeviceDialog.setCurrentDeviceId(deviceId)
            chooseDeviceDialog.setDelegate(this)
            return chooseDeviceDialog
        }
        return null
    }

    fun enableEncryption() {
        penController.encryptionHelper.uploadCertificate(object:CertificateUpdateCallback{
            override fun onCertificateUpdateSuccess() {
                // Upload and delete both report into encryptionResultSuccess, so observers see
                // only success or failure, not which operation produced it.
                encryptionResultSuccess.value = true
            }

            override fun onMethodCallFailed(message: Int?, messageString: String?) {
                encryptionResultSuccess.value = false
            }
        })
    }

    fun disableEncryption() {
        penController.encryptionHelper.deleteCertificate(object : CertificateDeleteCallback {
            override fun onCertificateDeleteSuccess() {
                encryptionResultSuccess.value = true
            }

            override fun onMethodCallFailed(message: Int?, messageString: String?) {
                encryptionResultSuccess.value = false
            }
        })
    }

    fun initRenameDeviceDialog(currentName: String?): RenameDeviceDialog {
        // A null name becomes an empty string, so the dialog always receives a non-null value.
        val renameName: String = if (currentName == null) "" else currentName
        val renameDeviceDialog = RenameDeviceDialog()
        renameDeviceDialog.currentDeviceName = renameName
        renameDeviceDialog.delegate = this
        return renameDeviceDialog
    }

    override fun detailsRetrieved(details: NeoPenDetails) {
        // Clearing firstRequest stops later timeouts from stepping on to other devices.
        firstRequest = false
        penTimeOutHandler.removeCallbacks(penTimeOutRunnable)
        penDetails.value = details
        progressDialogShow.value = ProgressDialogModel(false)
    }

    override fun detailsFailed() {
        penTimeOutHandler.removeCallbacks(penTimeOutRunnable)
        progressDialogShow.value = ProgressDialogModel(false)
        // A null value tells penDetails observers that the request failed.
        penDetails.value = null
    }

    override fun deviceChosen(deviceId: Int) {
        this.deviceId = deviceId
        requestDetails()
    }

    override fun deviceRenamed(deviceName: String) {
        // The rename targets the currently selected deviceId, and the shown name changes only if
        // the finder reports success.
        val renamed = penController.bluetoothPenFinder.renameDevice(deviceId, deviceName)
        if (renamed) {
            currentDeviceName.value = deviceName
        }
    }

    companion object {
        /**
         * Both delays are in milliseconds and are posted on the main-looper handler.
         */
        private val TIMEOUT_DEVICE_DELAY = 20000L //ms
        private val CONNECT_DEVICE_DELAY = 3000L
    }
}
