/*
 * Parses encryption data from a response document and stores the result, even when it is null, on
 * NeoPenController's shared encryptionHelper before returning it.
 */
package com.lordevo.router.connect.parsers.encryption

import com.lordevo.router.neopencontroller.NeoPenController
import com.lordevo.router.neopencontroller.models.EncryptionModel
import org.w3c.dom.Document

object EncryptionSaver {

    fun processEncryptionCertificates(extraData: Document): EncryptionModel? {
        val result = EncryptionParserFromResponse.parseNodeToGetEncryptionData(extraData)
        NeoPenController.encryptionHelper.encryptionModel = result
        return result
    }


}
