/*
 * Supplies a named transaction XML document to SecureObject under the function name
 * "sendtransactionxmlfile". It emits a filename element followed by a transactionxmldata element.
 */
package com.lordevo.router.connect.api_methods

import android.content.Context

class SendTransactionXmlFile(context: Context?,
                             var fileName:String = "",
                             private val transactionXmlData:String = ""
)
    : SecureObject(context,"sendtransactionxmlfile") {
    override fun buildXmlFields(): String {
        val filename = String.format(FILE_NAME_XML, fileName)
        // transactionXmlData is inserted as-is, with no escaping, so any markup it holds becomes
        // part of the request XML.
        val transactionData = String.format(TRANSACTION_DATA_XML, transactionXmlData)

        return filename + transactionData
    }
    companion object{
        private const val FILE_NAME_XML = "<filename>%1\$s</filename>\n"
        private const val TRANSACTION_DATA_XML = "<transactionxmldata>%1\$s</transactionxmldata>\n"
    }
}
