/*
 * Integer error codes for API calls. The negative codes are set on the client side by
 * BaseApiResponseCaller. The other codes sit beside them.
 */
package com.lordevo.router.connect.constants

object APIErrorCodes
{
    //-----------------------------------Basic Errors----------------------------------------------
    const val FORCE_USER_LOGIN = -1            //Re Login

    // Used when parsing the response throws. The exception message becomes the error text.
    const val INTERNAL_DATA_PARSE_EXCEPTION_CODE = -2
    // Used when sendDataCall returns null, so no response is parsed.
    const val DATA_PARSE_ERROR_CODE = -9

    //-----------------------------------User Guid Errors------------------------------------------
    const val INCORRECT_USER_GUID = 101
    const val USER_GUID_EXPIRED = 170

    //-----------------------------------Login Errors----------------------------------------------

    const val UNDEFINED_LOGIN_ERROR_ONE = 100  //Undefined Error
    const val INVALID_LOGIN_OR_PASSWORD = 140
    const val UNDEFINED_LOGIN_ERROR_FOUR = 130         //Undefined Error
    const val CLIENT_LOCKED = 110
    const val DEVICE_NOT_ASSIGNED = 155

    const val USER_ACCOUNT_LOCKED = 120
}
