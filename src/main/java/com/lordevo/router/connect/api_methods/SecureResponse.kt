/*
 * Parses a server reply string in the constructor. The init block parses the XML, takes the first
 * response element and passes each direct child to initFieldByNode, which fills the property
 * matching the tag name. Fields keep their defaults, such as errorCode -1 and an empty message,
 * when the input is empty or a tag is absent. Any exception, such as a non-numeric errorcode,
 * stops the loop and is logged, leaving later fields at their defaults.
 */
package com.lordevo.router.connect.api_methods

import android.text.TextUtils
import com.lordevo.router.utilities.BaseLogger
import com.lordevo.router.utilities.XMLParser
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class SecureResponse(originalXml: String) {
    var message: String = ""
    var prepopData: Node? = null
        private set
    var userGuid: String = ""
    var errorCode: Int = - 1
    var nextPacketId: Int = - 1
        private set
    var extraData: Document? = null
        private set

    /**
     * Only element children count, so whitespace text between tags is skipped. Unknown tags are
     * ignored, and a repeated tag overwrites the earlier value.
     */
    private fun initFieldByNode(childNode: Node) {
        if (childNode.nodeType == Node.ELEMENT_NODE) {
            when (childNode.nodeName) {
                FILE_DATA_TAG -> {
                    prepopData = childNode.firstChild
                }
                NEXT_PACKET_ID_TAG -> nextPacketId = childNode.textContent.toInt()
                EXTRA_DATA_TAG -> extraData = XMLParser.parseXML(childNode.textContent)
                MESSAGE_TAG -> message = childNode.textContent
                USER_GUID_TAG -> userGuid = childNode.textContent
                ERROR_TAG -> errorCode = childNode.textContent.toInt()
            }
        }
    }

    init {
        if (!TextUtils.isEmpty(originalXml)) {
            try {
                val doc = XMLParser.parseXML(originalXml)
                if (doc != null) {
                    val nodes = doc.getElementsByTagName(RESPONSE_TAG)
                    // Without a response element, item(0) is null and the cast throws, which the
                    // catch below logs.
                    val rootNode = nodes.item(0) as Element
                    val children = rootNode.childNodes
                    for (i in 0 until children.length) {
                        initFieldByNode(children.item(i))
                    }
                }
            } catch (e: Exception) {
                BaseLogger.logError(TAG,e.message)
            }
        }
    }

    companion object {
        private const val TAG = "SecureResponse"
        private const val EXTRA_DATA_TAG = "extradata"
        private const val FILE_DATA_TAG = "filedata"
        private const val NEXT_PACKET_ID_TAG = "nextpacketid"
        private const val ERROR_TAG = "errorcode"
        private const val MESSAGE_TAG = "message"
        private const val USER_GUID_TAG = "userguid"
        private const val RESPONSE_TAG = "response"

    }
}
