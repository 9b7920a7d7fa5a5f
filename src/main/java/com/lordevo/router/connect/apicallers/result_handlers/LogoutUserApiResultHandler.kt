/*
 * Turns a failed logout response into an ErrorModel holding the server's code and message. A
 * successful response leaves the model unchanged.
 */
package com.lordevo.router.connect.apicallers.result_handlers

import android.content.Context

import com.lordevo.router.connect.api_methods.SecureResponse
import com.lordevo.router.connect.base.callers.BaseApiResponseCaller
import com.lordevo.router.connect.models.BaseModel
import com.lordevo.router.connect.models.ErrorModel

class LogoutUserApiResultHandler(context: Context?, model: BaseModel) : BaseApiResponseCaller<BaseModel>(context, model) {

    override fun onApiErrorResult(response: SecureResponse) {
        // Replaces any errorModel already on the model with the server's values.
        model.errorModel = ErrorModel(response.errorCode, response.message)
    }

    override fun onApiSuccessResult(response: SecureResponse) {
        // Nothing to handle on success.
    }

}
