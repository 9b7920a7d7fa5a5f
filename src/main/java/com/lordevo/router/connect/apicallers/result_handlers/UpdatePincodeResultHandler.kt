/*
 * Handles the PIN-code update response. An error stores the server's code and message as the
 * model's errorModel, and a success leaves the model as it was.
 */
package com.lordevo.router.connect.apicallers.result_handlers

import android.content.Context

import com.lordevo.router.connect.api_methods.SecureResponse
import com.lordevo.router.connect.base.callers.BaseApiResponseCaller
import com.lordevo.router.connect.models.BaseModel
import com.lordevo.router.connect.models.ErrorModel

class UpdatePincodeResultHandler(context: Context?,
                                 model: BaseModel) : BaseApiResponseCaller<BaseModel>(context, model) {
    override fun onApiErrorResult(response: SecureResponse) {
        // Any earlier errorModel is overwritten.
        model.errorModel = ErrorModel(response.errorCode, response.message)
    }

    override fun onApiSuccessResult(response: SecureResponse) {

    }

}
