/*
 * Builds an XML request message for a named server function. buildXml joins three parts in a fixed
 * order: buildXmlHeader, then the overridable buildXmlFields, then the closing data tag.
 * Subclasses add their own element lines by overriding buildXmlFields, which is empty by default.
 * The header opens a data element with messageversion 3, embeds a device element describing the
 * phone, names the function, and adds the registered user's guid when one is stored.
 */
package com.lordevo.router.connect.api_methods

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.lordevo.R
import com.lordevo.router.database.NotaryUserDAO
import com.lordevo.router.service.DestinyService
import com.lordevo.router.utilities.DestinyConstants

open class SecureObject(val context: Context?, val functionName: String) {
    private fun buildXmlCloser(): String {
        return DATA_CLOSED_TAG
    }

    /**
     * Describes the device using Build fields, DestinyService.phoneData.number and
     * DestinyConstants.STRING_IME_NUMBER. The routerversion element is left out when context is
     * null, because the app version string is read from resources.
     */
    protected open fun buildXmlDeviceTag(UserGuid: String): String {
        val xml = StringBuilder()
        xml.append(DEVICE_ROUTER_TYPE_XML)
        xml.append(MOBILE_OS_XML)
        xml.append(String.format(MOBILE_OS_VERSION_XML, Build.VERSION.RELEASE))
        if (context != null) {
            xml.append(String.format(MOBILE_ROUTER_VERSION_XML, context.getString(R.string.AppVersion)))
        }
        xml.append(String.format(MOBILE_MANUFACTURER_XML, Build.MANUFACTURER))
        xml.append(String.format(MOBILE_MODEL_XML, Build.MODEL))
        xml.append(String.format(DEVICE_ID_XML, DestinyService.phoneData.number))
        xml.append(String.format(PHONE_IMEI_XML, DestinyConstants.STRING_IME_NUMBER))
        // The guid passed in by the caller goes here, inside the device element, separate from the
        // userguid element that the header adds.
        xml.append(String.format("<guid>%1\$s</guid>\n", UserGuid))
        xml.append(DEVICE_CLOSE_TAG_XML)
        return xml.toString()
    }

    protected open fun buildXmlFields(): String {
        return ""
    }

    protected open fun buildXmlHeader(UserGuid: String): String {
        val xml = StringBuilder()

        //Check if notary user is registered
        val notaryUser = NotaryUserDAO().getNotaryUser(DestinyService.phoneData.number, context)

        xml.append(METHOD_VERSION_XML).append(buildXmlDeviceTag(UserGuid))
        xml.append(String.format(FUNCTION_NAME_XML, functionName))
        // userguid is added only when a stored user exists and its guid is non-empty, and it comes
        // after the function element.
        if (notaryUser != null && !TextUtils.isEmpty(notaryUser.userGuid)) {
            xml.append(String.format(USER_GUIDE_XML, notaryUser.userGuid))
        }
        return xml.toString()
    }

    fun buildXml(UserGuid: String): String {
        return buildXmlHeader(UserGuid) + buildXmlFields() + buildXmlCloser()
    }

    companion object {
        const val DEVICE_ID_XML = "<deviceid>%1\$s</deviceid>\n"
        const val USER_GUIDE_XML = "<userguid>%1\$s</userguid>\n"
        const val FUNCTION_NAME_XML = "<function>%1\$s</function>\n"
        const val DEVICE_CLOSE_TAG_XML = "</device>\n"
        private const val DATA_CLOSED_TAG = "</data>"
        const val METHOD_VERSION_XML = "<data messageversion=\"3\">\n"
        private const val TEMP_SERVER_VALUE = "abc"

        private const val DEVICE_ROUTER_TYPE_XML = "<device type=\"router\">\n"
        private const val MOBILE_OS_XML = "<os>Android</os>\n"
        private const val MOBILE_OS_VERSION_XML = "<osversion>%1\$s</osversion>\n"
        private const val MOBILE_MANUFACTURER_XML = "<make>%1\$s</make>\n"
        private const val MOBILE_MODEL_XML = "<model>%1\$s</model>\n"
        private const val MOBILE_ROUTER_VERSION_XML = "<routerversion>%1\$s</routerversion>\n"

        private const val PHONE_IMEI_XML = "<imei>%1\$s</imei>\n"
    }
}
