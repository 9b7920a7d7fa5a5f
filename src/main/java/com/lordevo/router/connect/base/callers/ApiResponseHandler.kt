package com.lordevo.router.connect.base.callers

import com.lordevo.router.connect.api_methods.SecureObject

/**
 * This runs synchronously, and its result is left on the handler's model.
 */
interface ApiResponseHandler
{


    /**
     * this method send the xml file to server, then return errorModel if its found otherwise
     * it call the specific overridden methods
     *
     * @param secureObject xml create secure object
     */
    fun callApiMethod(secureObject: SecureObject)
}
