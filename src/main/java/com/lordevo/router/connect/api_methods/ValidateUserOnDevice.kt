/*
 * Builds the username and password XML fields for a "validateuserondevice" request by overriding
 * SecureObject's buildXmlFields.
 */
package com.lordevo.router.connect.api_methods

import android.content.Context
import android.text.TextUtils

class ValidateUserOnDevice(context: Context?,
                           private val username: String = "",
                           private val password: String = ""
)
                            : SecureObject(context, "validateuserondevice") {


    companion object {
        const private val USERNAME_XML = "<username>%1\$s</username>\n"
        const private val PASSWORD_XML = "<password>%1\$s</password>\n"
    }

    /**
     * Both values default to empty strings, which yield empty elements. Username always comes
     * before password.
     */
    override fun buildXmlFields(): String {

        // Credentials are escaped so characters like & or < cannot break the XML
        return String.format(USERNAME_XML, TextUtils.htmlEncode(username)) +
                String.format(PASSWORD_XML, TextUtils.htmlEncode(password))
    }
}
