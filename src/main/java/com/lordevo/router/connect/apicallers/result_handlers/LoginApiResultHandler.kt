package com.lordevo.router.connect.apicallers.result_handlers

import android.content.Context
import android.text.TextUtils

import com.lordevo.R
import com.lordevo.router.connect.api_methods.SecureResponse
import com.lordevo.router.connect.base.callers.BaseApiResponseCaller
import com.lordevo.router.connect.models.ErrorModel
import com.lordevo.router.connect.models.LoginModel
import com.lordevo.router.connect.parsers.LoginExtraDataParser
import com.lordevo.router.connect.parsers.encryption.EncryptionSaver

class LoginApiResultHandler(context: Context?,
                            model: LoginModel) : BaseApiResponseCaller<LoginModel>(context, model) {
    override fun onApiSuccessResult(response: SecureResponse) {
        val extraData = response.extraData
        // The GUID is stored before parsing, so a success without extraData still carries it.
        model.userGuid = response.userGuid

        if (extraData != null) {
            LoginExtraDataParser.parseResponse(extraData, model)
            // The Neo pen's encryption certificate data, read by the pen settings
            EncryptionSaver.processEncryptionCertificates(extraData)
            // A notary with no user GUID is treated as not logged in, even though the call
            // succeeded.
            if (model.isNotary && TextUtils.isEmpty(model.userGuid))
                model.errorModel = ErrorModel(-1, context?.getString(R.string.api_need_to_login_error) )

        }
    }

    override fun onApiErrorResult(response: SecureResponse) {
        when (response.errorCode) {
            // Codes 100, 101 and 130 map to -1 with the login message. Codes 110, 120 and 140 keep
            // the server's code and message. Any other code keeps the error model set by
            // BaseApiResponseCaller, which also has the server's code and message.
            100, 101, 130 -> model.errorModel = ErrorModel(-1, context?.getString(R.string.api_need_to_login_error) )
            110, 120, 140 -> model.errorModel = ErrorModel(response.errorCode, response.message)
        }
    }

}
