/*
 * Declares the encryption model, a power-off event handler, certificate delete and upload with
 * callbacks, and the setCSRString step. The enabled flag is read as observable LiveData and
 * changed through a separate setter.
 */
package com.lordevo.router.neopencontroller.helpers.contracts

import android.arch.lifecycle.MutableLiveData
import com.lordevo.router.neopencontroller.callbacks.CertificateDeleteCallback
import com.lordevo.router.neopencontroller.callbacks.CertificateUpdateCallback
import com.lordevo.router.neopencontroller.models.EncryptionModel
import kr.neolab.sdk.pen.penmsg.PenMsg

interface EncryptionContract {
    var encryptionModel: EncryptionModel?
    fun onEventPowerOff(penMsg: PenMsg)
    fun deleteCertificate(callback: CertificateDeleteCallback?)
    fun uploadCertificate(callback: CertificateUpdateCallback)
    fun setCSRString()
    fun getIsEncryptionEnabled(): MutableLiveData<Boolean>
    fun setIsEncryptionEnabled(isEnabled: Boolean)
}
