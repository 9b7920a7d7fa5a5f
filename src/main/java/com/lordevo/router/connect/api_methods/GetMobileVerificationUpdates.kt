/*
 * Request carrying a telephone number and the app and print versions held on the device, as three
 * XML elements appended after the shared header.
 */
package com.lordevo.router.connect.api_methods

import android.content.Context

class GetMobileVerificationUpdates(context: Context?, private var telephoneNumber: String, private var currentAppVersion: Long, private var currentPrintVersion: Long) : SecureObject(context, "getmobileverificationupdates") {
    companion object {
        private const val TELEPHONE_NUMBER_XML = "<telephonenumber>%1\$s</telephonenumber>\n"
        private const val CURRENT_APP_VERSION = "<currentappversion>%1\$d</currentappversion>\n"
        private const val CURRENT_PRINT_VERSION = "<currentprintversion>%1\$d</currentprintversion>\n"
    }

    /**
     * %d writes the Long versions as decimals, so currentAppVersion 12 becomes
     * <currentappversion>12</currentappversion>; the order is number, app version, then print
     * version.
     */
    override fun buildXmlFields(): String {
        val xmlTelephoneNumber = String.format(TELEPHONE_NUMBER_XML, telephoneNumber)
        val xmlCurrentAppVersion = String.format(CURRENT_APP_VERSION, currentAppVersion)
        val xmlCurrentPrintVersion = String.format(CURRENT_PRINT_VERSION, currentPrintVersion)
        return xmlTelephoneNumber + xmlCurrentAppVersion + xmlCurrentPrintVersion
    }

}
