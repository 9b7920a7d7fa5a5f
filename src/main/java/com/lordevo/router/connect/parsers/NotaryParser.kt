/*
 * Reads one boolean notary flag from an XML DOM document by checking the text of its first notary
 * element.
 */
package com.lordevo.router.connect.parsers

import org.w3c.dom.Document

object NotaryParser {

    const val NOTARY = "notary"
    const val NOTARY_INDEX: Int = 0
    const val TRUE_VALUE = "true"

    /**
     * Returns true only when the first notary element's first child has exactly the text "true". A
     * missing element, an empty element, or other text such as "TRUE" all give false.
     */
    fun parseResponse(document: Document): Boolean {
        var notary:Boolean = false
        val notaryNodeList = document.getElementsByTagName(NOTARY)
        if (notaryNodeList.length > 0) {
            val node = notaryNodeList.item(NOTARY_INDEX)
            if (node.firstChild != null) {
                val value = node.firstChild.nodeValue
                if (value != null && value == TRUE_VALUE) {
                    notary = true
                }
            }
        }
        return notary;
    }
}
