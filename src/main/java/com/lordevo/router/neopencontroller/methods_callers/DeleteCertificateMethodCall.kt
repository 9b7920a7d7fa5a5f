/*
 * Asks the pen to delete the certificate with the given serial number. As soon as any pen message
 * arrives, it tells the callback the delete succeeded, without reading the message.
 */
package com.lordevo.router.neopencontroller.methods_callers

import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.callbacks.CertificateDeleteCallback
import com.lordevo.router.neopencontroller.methods_callers.base.BaseNeoPenCall
import kr.neolab.sdk.pen.bluetooth.lib.ByteConverter
import kr.neolab.sdk.pen.penmsg.PenMsg

class DeleteCertificateMethodCall( private var serialNumber: String) : BaseNeoPenCall<CertificateDeleteCallback>() {

   override fun handlePenMessage(address: String?, penMsg: PenMsg) {
       callback?.onCertificateDeleteSuccess()
    }

    override fun callNeoPenMethod() {

        // parseLong throws NumberFormatException for a non-decimal serial such as "12a", and
        // nothing here catches it.
        val serial = java.lang.Long.parseLong(serialNumber)
        val serialByte = ByteConverter.longTobyte(serial)
        NeoPenController.penController.reqCertificationDelete(serialByte)
    }

}
