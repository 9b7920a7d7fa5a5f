/*
 * Reads certificate, CSR and serial number strings from the children of the first certdata element
 * of a DOM document into an EncryptionModel. Children are read by position: index 0 is a cert or
 * remove node, index 1 an optional key node, and index 2 an optional remove node. Any exception
 * while parsing makes the public entry point return null instead of a partly filled model.
 */
package com.lordevo.router.connect.parsers.encryption

import com.lordevo.router.neopencontroller.models.EncryptionModel
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.w3c.dom.NodeList

object EncryptionParserFromResponse {

    const val CERTIFICATES_DATA = "certdata"
    const val CERTIFICATE_DATA_INDEX: Int = 0
    const val CERTIFICATE_OR_SERIAL_NUMBER_INDEX: Int = 0
    const val CSR_INDEX: Int = 1
    const val SERIAL_NUMBER_INDEX: Int = 2
    const val PEN_CERTIFICATE: String = "cert"
    const val PEN_CSR: String = "key"
    const val PEN_SERIAL_NUMBER: String = "remove"

    fun parseNodeToGetEncryptionData(extraData: Document): EncryptionModel? {
        try {
            // Without a certdata element, item gives null and reading childNodes throws, which the
            // catch turns into a null result. A certdata element with no children also returns
            // null.
            val certList = extraData.getElementsByTagName(CERTIFICATES_DATA).item(CERTIFICATE_DATA_INDEX).childNodes
            if (certList.length > 0) {
                return parseDataToGetEncryptionModel(certList)
            }
        } catch (ignored: Exception) {
        }

        return null
    }

    private fun parseDataToGetEncryptionModel(certList: NodeList): EncryptionModel {
        val encryptionModel = EncryptionModel()
        val firstNode = certList.item(CERTIFICATE_OR_SERIAL_NUMBER_INDEX)
        initFirstNodeValue(firstNode, encryptionModel)
        initSecondNodeValueIfExists(certList, encryptionModel)
        initThirdNOdeValueIfExists(certList, encryptionModel)
        return encryptionModel

    }

    // The first node holds either the certificate or the serial number
    private fun initFirstNodeValue(firstNode: Node, encryptionModel: EncryptionModel) {
        // A first node with any other name leaves both fields unset. A matching node without a
        // child throws, which makes the whole parse return null.
        when (firstNode.nodeName) {
            PEN_CERTIFICATE -> encryptionModel.certificate = firstNode.firstChild.nodeValue
            PEN_SERIAL_NUMBER -> encryptionModel.serialNumber = firstNode.firstChild.nodeValue
        }
    }

    private fun initSecondNodeValueIfExists(certList: NodeList, encryptionModel: EncryptionModel) {
        // csr is always assigned, so it becomes null when index 1 is missing or is not a key node.
        encryptionModel.csr = getNodeValueByIndex(certList, CSR_INDEX, PEN_CSR)
    }

    private fun initThirdNOdeValueIfExists(certList: NodeList, encryptionModel: EncryptionModel) {
        // A remove node at index 2 overrides a serial number taken from index 0. For example,
        // children cert, key, remove fill all three fields, while a lone remove fills only the
        // serial number.
        val serialNumber = getNodeValueByIndex(certList, SERIAL_NUMBER_INDEX, PEN_SERIAL_NUMBER)
        if (serialNumber != null) {
            encryptionModel.serialNumber = serialNumber
        }
    }

    /**
     * Returns the text of the child at index only when the list is long enough and that child's
     * name equals nodeType. Otherwise it returns null.
     */
    private fun getNodeValueByIndex(certList: NodeList, index: Int, nodeType: String): String? {
        if (certList.length > index) {
            val node = certList.item(index)
            if (node.nodeName == nodeType) {
                return node.firstChild.nodeValue
            }
        }
        return null
    }

}
