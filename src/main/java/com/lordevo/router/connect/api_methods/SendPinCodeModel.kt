/*
 * Builds the header and device XML for a "updatepenpincode" request. It replaces SecureObject's
 * header with a version-3 data tag and the device block, followed by the inherited functionName
 * and an optional user GUID. The device block names the connected pen and its pin code.
 */
package com.lordevo.router.connect.api_methods

import android.content.Context
import android.text.TextUtils

import com.lordevo.router.database.SavedSettingsDAO
import com.lordevo.router.neopencontroller.NeoPenController

class SendPinCodeModel (context: Context?, private val passcode:String?) :
    SecureObject(context, "updatepenpincode") {
    override fun buildXmlHeader(secureKey:String): String {
        // The userguid element is added only when this stored setting is non-empty.
        val userGuid = SavedSettingsDAO().getSettingCheck(context, "USER_GUID")
        val data = StringBuilder()
        //Data: Support Message Version
        data.append("<data messageversion=\"3\">\n")
        // The device block goes before the function element.
        data.append(buildXmlDeviceTag(secureKey))
        val functionNameXMl = String.format("<function>%1\$s</function>\n", functionName)
        data.append(functionNameXMl)
        //user guid
        if (!TextUtils.isEmpty(userGuid)) {
            val userGuidXML = String.format("<userguid>%1\$s</userguid>\n", userGuid)
            data.append(userGuidXML)
        }
        return data.toString()
    }
    override fun buildXmlDeviceTag(secureKey:String): String {
        val penMac: String? = NeoPenController.currentConnectedPenAddress
        val data = StringBuilder()
        data.append(DEVICE_PEN_TYPE_XML)
        // The pen address loses its colons, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". With no
        // connected pen, String.format writes the text "null".
        data.append(String.format("<deviceid>%1\$s</deviceid>\n", penMac?.replace(":", "")))
        //XML = <pincode>%1\$s</pincode>
        data.append(String.format(PEN_PINCODE_XML, passcode ?: "0000"))
        //XML = </device>
        data.append("</device>\n")
        return data.toString()
    }

    companion object{
        private const val DEVICE_PEN_TYPE_XML = "<device type=\"pen\">\n"
        private const val PEN_PINCODE_XML = "<pincode>%1\$s</pincode>\n"
    }
}
