/*
 * Runs a connection check through ApiCallAsync. It builds a CheckConnection request, a fresh
 * LoginModel and a ConnectionApiResultHandler that is given that same model, so the handler's
 * writes reach the LoginModel callback.
 */
package com.lordevo.router.connect.apicallers.async

import android.content.Context

import com.lordevo.router.connect.api_methods.CheckConnection
import com.lordevo.router.connect.api_methods.SecureObject
import com.lordevo.router.connect.apicallers.result_handlers.ConnectionApiResultHandler
import com.lordevo.router.connect.base.async.ApiCallAsync
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback
import com.lordevo.router.connect.base.callers.ApiResponseHandler
import com.lordevo.router.connect.models.LoginModel

import java.lang.ref.WeakReference

class ConnectionAsyncCaller(
    context: WeakReference<Context>,
    callback: BaseAPIModelResultCallback<LoginModel>
) : ApiCallAsync<LoginModel>(context, callback) {

    override fun initCallApiModel(): LoginModel {
        return LoginModel()
    }

    override fun initApiResponseHandler(apiModel: LoginModel): ApiResponseHandler {
        // get() returns null once the weakly held Context has been collected, and the handler
        // accepts a nullable Context for that case.
        return ConnectionApiResultHandler(context.get(), apiModel)
    }

    override fun initApiRequest(): SecureObject {
        return CheckConnection(context.get())
    }

}
