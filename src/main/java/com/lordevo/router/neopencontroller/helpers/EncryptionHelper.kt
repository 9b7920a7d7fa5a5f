package com.lordevo.router.neopencontroller.helpers

import android.arch.lifecycle.MutableLiveData
import android.os.Looper
import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.callbacks.CertificateDeleteCallback
import com.lordevo.router.neopencontroller.callbacks.CertificateUpdateCallback
import com.lordevo.router.neopencontroller.helpers.contracts.EncryptionContract
import com.lordevo.router.neopencontroller.methods_callers.DeleteCertificateMethodCall
import com.lordevo.router.neopencontroller.methods_callers.base.BaseNeoPenCall
import com.lordevo.router.neopencontroller.models.EncryptionModel
import kr.neolab.sdk.pen.penmsg.PenMsg

/**
 * The pen's encryption: the certificate data the server gave at login (encryptionModel), its
 * upload to the pen and its removal, and whether the connected pen encrypts.
 * The pen turns itself off once its certificate has changed; that power-off event completes the
 * pending upload or delete.
 */
class EncryptionHelper : EncryptionContract {

    override var encryptionModel: EncryptionModel? = null

    private val isEncryptionEnabled = MutableLiveData<Boolean>()

    private var uploadCertificateCall: BaseNeoPenCall<CertificateUpdateCallback>? = null

    private var deleteCertificateCall: BaseNeoPenCall<CertificateDeleteCallback>? = null

    /**
     * Without a pending upload or delete, the event only means the pen went off.
     */
    override fun onEventPowerOff(penMsg: PenMsg) {
        uploadCertificateCall?.let {
            uploadCertificateCall = null
            setIsEncryptionEnabled(true)
            it.handlePenMessage(null, penMsg)
        }
        deleteCertificateCall?.let {
            deleteCertificateCall = null
            setIsEncryptionEnabled(false)
            it.handlePenMessage(null, penMsg)
        }
    }

    /**
     * Needs the serial number of the certificate (from the server's "remove" entry); without it
     * the callback is told at once.
     */
    override fun deleteCertificate(callback: CertificateDeleteCallback?) {
        val serialNumber = encryptionModel?.serialNumber
        if (serialNumber == null) {
            callback?.onMethodCallFailed(null, NO_CERTIFICATE_DATA)
            return
        }
        deleteCertificateCall = DeleteCertificateMethodCall(serialNumber)
        deleteCertificateCall?.callMethod(callback)
    }

    /**
     * Needs the certificate (from the server's "cert" entry); without it the callback is told at
     * once.
     */
    override fun uploadCertificate(callback: CertificateUpdateCallback) {
        val certificate = encryptionModel?.certificate
        if (certificate == null) {
            callback.onMethodCallFailed(null, NO_CERTIFICATE_DATA)
            return
        }
        uploadCertificateCall = UploadCertificateMethodCall(certificate)
        uploadCertificateCall?.callMethod(callback)
    }

    /**
     * Asks the connected pen for its encryption key, the request the server's certificate
     * answers.
     */
    override fun setCSRString() {
        NeoPenController.penController.reqEncryptionKey()
    }

    override fun getIsEncryptionEnabled(): MutableLiveData<Boolean> {
        return isEncryptionEnabled
    }

    /**
     * Pen messages may come on any thread; off the main thread the value is posted.
     */
    override fun setIsEncryptionEnabled(isEnabled: Boolean) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            isEncryptionEnabled.value = isEnabled
        } else {
            isEncryptionEnabled.postValue(isEnabled)
        }
    }

    /**
     * Sends the certificate text to the pen; any message routed here (the power-off event) means
     * the pen took it.
     */
    private class UploadCertificateMethodCall(private val certificate: String) :
            BaseNeoPenCall<CertificateUpdateCallback>() {

        override fun callNeoPenMethod() {
            neoPenController.penController.reqCertificationAdd(certificate.toByteArray(Charsets.UTF_8))
        }

        override fun handlePenMessage(address: String?, penMsg: PenMsg) {
            callback?.onCertificateUpdateSuccess()
        }
    }

    companion object {
        private const val NO_CERTIFICATE_DATA = "No certificate data from the server"
    }
}
