/*
 * Supplies one file chunk to SecureObject under the function name "sendfilepacket" by building a
 * filedata element and a packetindex element.
 */
package com.lordevo.router.connect.api_methods

import android.content.Context

class SendFilePacket(context:Context?,
                     var fileData:String = "",
                     var packetIndex:Int = -1)
    : SecureObject(context, "sendfilepacket") {
    override fun buildXmlFields(): String {
        val filedata = String.format(FILE_DATA_XML, fileData)
        val packetIndex = String.format(PACKET_INDEX_XML, packetIndex)
        // With packetIndex 3, the second part is "<packetindex>3</packetindex>\n". The default of
        // -1 is written as "-1".
        return filedata + packetIndex
    }
    companion object{
        private const val FILE_DATA_XML = "<filedata>%1\$s</filedata>\n"
        private const val PACKET_INDEX_XML = "<packetindex>%1\$d</packetindex>\n"
    }
}
