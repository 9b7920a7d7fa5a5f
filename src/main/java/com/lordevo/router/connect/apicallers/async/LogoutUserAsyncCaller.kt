/*
 * Issues a logout request through ApiCallAsync. It pairs LogoutUserFromDevice with a plain
 * BaseModel and a LogoutUserApiResultHandler, so the BaseModel callback can see any server error
 * the handler records.
 */
package com.lordevo.router.connect.apicallers.async

import android.content.Context

import com.lordevo.router.connect.api_methods.LogoutUserFromDevice
import com.lordevo.router.connect.api_methods.SecureObject
import com.lordevo.router.connect.apicallers.result_handlers.LogoutUserApiResultHandler
import com.lordevo.router.connect.base.async.ApiCallAsync
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback
import com.lordevo.router.connect.base.callers.ApiResponseHandler
import com.lordevo.router.connect.models.BaseModel

import java.lang.ref.WeakReference

class LogoutUserAsyncCaller(context: WeakReference<Context>, callback: BaseAPIModelResultCallback<BaseModel>) : ApiCallAsync<BaseModel>(context, callback) {
    /**
     * The handler only ever sets errorModel on this model, so a plain BaseModel is enough.
     */
    override fun initCallApiModel(): BaseModel {
        return BaseModel()
    }

    override fun initApiResponseHandler(apiModel: BaseModel): ApiResponseHandler {
        return LogoutUserApiResultHandler(context.get(), apiModel)
    }

    override fun initApiRequest(): SecureObject {
        return LogoutUserFromDevice(context.get())
    }

}
