/*
 * Request that appends filename and maxpackets elements after the shared header; the defaults are
 * an empty name and -1.
 */
package com.lordevo.router.connect.api_methods

import android.content.Context

class FinishSendFilePacket(context: Context?, private val fileName: String = "", private val maxPackets: Int = - 1) : SecureObject(context, "finishsendfilepacket") {
    companion object {
        const val FILE_NAME_XML = "<filename>%1\$s</filename>\n"
        const val MAX_PACKETS_XML = "<maxpackets>%1\$d</maxpackets>\n"
    }

    /**
     * For fileName a.txt and maxPackets 5 this gives <filename>a.txt</filename> followed by
     * <maxpackets>5</maxpackets>.
     */
    override fun buildXmlFields(): String {
        val xmlFileName = String.format(FILE_NAME_XML, fileName)
        val xmlMaxPackets = String.format(MAX_PACKETS_XML, maxPackets)
        return xmlFileName + xmlMaxPackets
    }
}
