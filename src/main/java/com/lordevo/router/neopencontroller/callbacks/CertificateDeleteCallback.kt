/*
 * Success comes with the pen's power-off, after encryption is marked disabled; failures use
 * onMethodCallFailed.
 */
package com.lordevo.router.neopencontroller.callbacks

import com.lordevo.router.neopencontroller.methods_callers.base.NeoPenMethodCallback

/**
 * Result of EncryptionHelper.deleteCertificate.
 */
interface CertificateDeleteCallback : NeoPenMethodCallback {
    fun onCertificateDeleteSuccess()
}
