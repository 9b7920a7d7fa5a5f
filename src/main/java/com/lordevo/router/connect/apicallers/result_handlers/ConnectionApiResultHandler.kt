/*
 * Handles a connection-check response for the LoginModel it was given. On success it parses the
 * extra data for whether a connection exists and, if there is none, deletes the notary user stored
 * for the current phone number. Errors are written into the model's errorModel.
 */
package com.lordevo.router.connect.apicallers.result_handlers

import android.content.Context

import com.lordevo.R
import com.lordevo.router.connect.api_methods.SecureResponse
import com.lordevo.router.connect.base.callers.BaseApiResponseCaller
import com.lordevo.router.connect.models.ErrorModel
import com.lordevo.router.connect.models.LoginModel
import com.lordevo.router.connect.parsers.NotaryParser
import com.lordevo.router.database.NotaryUserDAO
import com.lordevo.router.service.DestinyService

class ConnectionApiResultHandler(context: Context?, model: LoginModel) :
    BaseApiResponseCaller<LoginModel>(context, model) {

    private val notaryUserDAO: NotaryUserDAO = NotaryUserDAO()

    override fun onApiSuccessResult(response: SecureResponse) {
        val extraData = response.extraData

        // Without extra data, the stored notary user is left alone.
        if (extraData != null) {
            val thereIsAConnection = NotaryParser.parseResponse(extraData)

            if (!thereIsAConnection) {
                // Without a connection, remove the stored notary user for the current phone number.
                val currentPhone = DestinyService.phoneData.number
                val notaryUser = notaryUserDAO.getNotaryUser(
                    currentPhone,
                    context
                )
                if (notaryUser != null) {
                    notaryUserDAO.delete(context, notaryUser.key)
                }
            }
        }
    }

    override fun onApiErrorResult(response: SecureResponse) {
        when (response.errorCode) {
            // Codes 101 and 170 become -1 with the login-needed text, which is null when context
            // is null. Any other code, for example 150, keeps its own code and the server's
            // message.
            101, 170 -> model.errorModel = ErrorModel(-1, context?.getString(R.string.api_need_to_login_error) )
            else -> model.errorModel = ErrorModel(response.errorCode, response.message)
        }
    }
}
