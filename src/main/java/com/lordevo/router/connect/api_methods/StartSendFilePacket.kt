/*
 * Builds the XML field fragment for a "startsendfilepacket" request by overriding SecureObject's
 * buildXmlFields. The method reads barcodes from the shared GlobalVariables singleton and keeps
 * only those tagged with this request's checkpoint key. It then loads fingerprint images from a
 * hidden Pictures folder that matches the file name and embeds them as Base64. Last come the
 * transfer metadata (name, packet count, block size, size) and a self-closing doc element. The
 * result is returned as one string.
 */
package com.lordevo.router.connect.api_methods

import android.content.Context
import android.os.Environment
import android.util.Base64
import com.lordevo.router.utilities.gv.GlobalVariables
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

/**
 * key is the checkpoint id that each barcode's trailing number is compared against. pinCode is
 * only emitted when docType is "notary".
 */
class StartSendFilePacket(
            context: Context,
            var fileName: String = "",
            private val maxPackets: Int = 0,
            private val blockSize: Int = 0,
            private val fileSize: Int = 0,
            private val pinCode: String? = null,
            private val docType: String = "form",  // notary or form
            private val key: Int = 0)
                                        : SecureObject(context, "startsendfilepacket") {

    companion object {
        /**
         * Positional format strings, filled by String.format in buildXmlFields.
         */
        const private val MAX_PACKETS_XML = "<maxpackets>%1\$d</maxpackets>\n"
        const private val BLOCK_SIZE_XML = "<blocksize>%1\$d</blocksize>\n"
        const private val FILE_SIZE_XML = "<filesize>%1\$d</filesize>\n"
        const private val FILE_NAME_XML = "<filename>%1\$s</filename>\n"
        /**
         * DOC_TYPE opens the doc element without closing it, so PIN_CODE can add an attribute
         * before CLOSE_TAG ends it.
         */
        const private val DOC_TYPE = "<doc type=\"%1\$s\" "
        const private val PIN_CODE = "pincode=\"%1\$s\" "
        const private val CLOSE_TAG = "/>\n"
    }

    override fun buildXmlFields(): String {        // Inserting barcode info
        var lastSpace = 0
        var barcode: String
        val xml = StringBuilder()
        val barCodeTag = "<Barcode%1\$d>%2\$s</Barcode%1\$d>\n"

        // Ensure that only those barcodes associated with the checkpoint are inserted <- key value is checkpoint
        val globalVariables = GlobalVariables.getInstance()
        val barcodes = globalVariables.barcodes

        if (barcodes.isNotEmpty()) {

            // The wrapper is written whenever the list is non-empty, so it can come out empty if
            // no barcode matches key.
            xml.append("<BarcodeData>\n")

            (barcodes.indices).forEach { i ->
                barcode = barcodes[i]
                // Each entry is expected to end with a space and a checkpoint id. The +1 skips the
                // space. Example: "ABC123 7" has its last space at 6, so substring(7) gives "7".
                lastSpace = barcode.lastIndexOf(" ") + 1
                val barcodeCheckpointId: String = barcode.substring(lastSpace)
                val checkpointId = barcodeCheckpointId.toInt()
                if (checkpointId == key) {
                    // This is recomputed without +1 so the kept text stops before the space,
                    // giving "ABC123".
                    lastSpace = barcode.lastIndexOf(" ")
                    // i is the position in the full list, so tag numbers can skip. For example,
                    // Barcode0 and Barcode2 appear when entry 1 belongs to another checkpoint.
                    xml.append(String.format(barCodeTag, i, barcode.substring(0, lastSpace)))
                }
            }

            xml.append("</BarcodeData>\n")
        }

        // Insert required finger data
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + "." + fileName.substringBeforeLast("."))
        // fileName without its extension names a hidden folder under Pictures. Example:
        // "loan42.stf2" gives ".loan42". listFiles returns null when the folder is absent, which
        // skips fingerprint data.
        val fileList: Array<File>? = folder.listFiles()

        val fingerPrintTag = "<finger name=\"%1\$s\">%2\$s</finger>\n"

        if (fileList != null) {
            // Written whenever the folder exists, even if no file in it matches.
            xml.append("<FingerPrintData>\n")
            for (i in fileList.indices) {
                if (!fileList[i].isDirectory) {
                    // Names are read as loanName_fingerName.ext. Example: "loan42_thumb.png" gives
                    // fingerName "thumb" and loanName "loan42".
                    val fingerName = fileList[i].name.substring(fileList[i].name.lastIndexOf("_")+1, fileList[i].name.lastIndexOf("."))
                    val loanName = fileList[i].name.substring(0, fileList[i].name.lastIndexOf("_"))

                    // Only include fingerprints whose loanName matches the file name
                    if (loanName.equals(fileName.substringBeforeLast("."),ignoreCase = true)) {

                        try {
                            val file = File(fileList[i].path)
                            val size = file.length().toInt()
                            // The buffer is sized to the file length and filled by one read call.
                            val bytes = ByteArray(size)
                            var fingerBase64 = ""
                            try {
                                FileInputStream(file).use { it.read(bytes) }
                                fingerBase64 = Base64.encodeToString(bytes, Base64.DEFAULT)
                            } catch (e: FileNotFoundException) {
                                println("File Not Found.")
                                e.printStackTrace()
                            } catch (e: IOException) {
                                println("Error Reading The File.")
                                e.printStackTrace()
                            }
                            // If reading fails, fingerBase64 stays empty and the finger element is
                            // still appended with no content.
                            xml.append(String.format(fingerPrintTag, fingerName, fingerBase64))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            xml.append("</FingerPrintData>\n")
        }
        //	End finger data

        // Using format method to create readable string format
        xml.append(String.format(FILE_NAME_XML, fileName))
        // These are written after the barcode and fingerprint sections, in a fixed order.
        xml.append(String.format(MAX_PACKETS_XML, maxPackets))
        xml.append(String.format(BLOCK_SIZE_XML, blockSize))
        xml.append(String.format(FILE_SIZE_XML, fileSize))
        // For "form" this ends as `<doc type="form" />`. For "notary" with a null pinCode it gets
        // pincode="" before the close.
        xml.append(String.format(DOC_TYPE, docType))

        // Populate pin code if document type is notary
        if(docType.equals("notary", ignoreCase = true)) xml.append(String.format(PIN_CODE, pinCode ?: ""))
        xml.append(CLOSE_TAG)

        // Sections appear in this order: BarcodeData, FingerPrintData, filename, maxpackets,
        // blocksize, filesize, doc.
        return xml.toString()
		}
}
