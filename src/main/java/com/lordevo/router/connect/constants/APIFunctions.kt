/*
 * Names of the server API functions as lowercase string constants.
 */
package com.lordevo.router.connect.constants

object APIFunctions
{
    const val LOGIN_USER = "validateuserondevice"
    const val GET_VERIFICATION_UPDATES = "getmobileverificationupdates"
    const val SEND_TRANSACTION_XML = "sendtransactionxmlfile"
    const val UPDATE_PIN_CODE = "updatepenpincode"
    const val LOGOUT_USER = "logoutuserfromdevice"
    const val CHECK_CONNECTION = "checkconnection"

    // Three function names for sending a file in packets.
    const val SEND_FILE_PACKET = "sendfilepacket"
    const val START_SEND_TRANSACTION_PACKET = "startsendfilepacket"
    const val FINISH_SEND_FILE_PACKET = "finishsendfilepacket"

}
