/*
 * Sends a user-validation request through ApiCallAsync with the stored username and password. It
 * pairs the request with a fresh LoginModel and a LoginApiResultHandler that fills that model from
 * the response for the callback.
 */
package com.lordevo.router.connect.apicallers.async

import android.content.Context

import com.lordevo.router.connect.api_methods.SecureObject
import com.lordevo.router.connect.api_methods.ValidateUserOnDevice
import com.lordevo.router.connect.apicallers.result_handlers.LoginApiResultHandler
import com.lordevo.router.connect.base.async.ApiCallAsync
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback
import com.lordevo.router.connect.base.callers.ApiResponseHandler
import com.lordevo.router.connect.models.LoginModel

import java.lang.ref.WeakReference

class LoginAsyncCaller(context: WeakReference<Context>,
                       callback: BaseAPIModelResultCallback<LoginModel>,
                       private var username: String?,
                       private var password: String?) : ApiCallAsync<LoginModel>(context, callback) {

    override fun initCallApiModel(): LoginModel {
        return LoginModel()
    }

    override fun initApiResponseHandler(apiModel: LoginModel): ApiResponseHandler {
        return LoginApiResultHandler(context.get(), apiModel)
    }

    override fun initApiRequest(): SecureObject {
        // A null username or password is passed as an empty string, so ValidateUserOnDevice is
        // never given null for either.
        return ValidateUserOnDevice(context.get(), username ?: "", password ?: "")
    }

}
