/*
 * Sends a new PIN code through ApiCallAsync. SendPinCodeModel carries the passcode, and an
 * UpdatePincodeResultHandler records any server error into a fresh BaseModel that is shared with
 * the BaseModel callback.
 */
package com.lordevo.router.connect.apicallers.async

import android.content.Context

import com.lordevo.router.connect.api_methods.SecureObject
import com.lordevo.router.connect.api_methods.SendPinCodeModel
import com.lordevo.router.connect.apicallers.result_handlers.UpdatePincodeResultHandler
import com.lordevo.router.connect.base.async.ApiCallAsync
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback
import com.lordevo.router.connect.base.callers.ApiResponseHandler
import com.lordevo.router.connect.models.BaseModel

import java.lang.ref.WeakReference

class UpdatePinCodeAsyncCaller(
    context: WeakReference<Context>,
    callback: BaseAPIModelResultCallback<BaseModel>,
    private var passcode: String?
) : ApiCallAsync<BaseModel>(context, callback) {

    override fun initCallApiModel(): BaseModel {
        return BaseModel()
    }

    override fun initApiResponseHandler(apiModel: BaseModel): ApiResponseHandler {
        return UpdatePincodeResultHandler(context.get(), apiModel)
    }

    override fun initApiRequest(): SecureObject {
        // Unlike the login caller's credentials, passcode is passed on as it is, so a null here
        // reaches SendPinCodeModel as null.
        return SendPinCodeModel(context.get(), passcode)
    }
}
