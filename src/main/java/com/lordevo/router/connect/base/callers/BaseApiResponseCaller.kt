package com.lordevo.router.connect.base.callers

import android.content.Context

import com.lordevo.R
import com.lordevo.router.connect.api_methods.SecureObject
import com.lordevo.router.connect.api_methods.SecureResponse
import com.lordevo.router.connect.constants.APIErrorCodes.DATA_PARSE_ERROR_CODE
import com.lordevo.router.connect.constants.APIErrorCodes.INTERNAL_DATA_PARSE_EXCEPTION_CODE
import com.lordevo.router.connect.models.BaseModel
import com.lordevo.router.connect.models.ErrorModel
import com.lordevo.router.connect.soap.SecurityModule.SendData

/**
 * Either calls onApiSuccessResult or leaves an errorModel on model, so callers check model
 * afterwards.
 */
abstract class BaseApiResponseCaller<T : BaseModel> : ApiResponseHandler
{
    protected var context: Context? = null
    protected var model: T

    private val sendDataInstance: SendData

    /**
     * constructor for init class attributes
     *
     * @param context current class context
     * @param model   api call model
     */
    constructor(context: Context?, model: T)
    {
        sendDataInstance = SendData()
        this.context = context
        this.model = model
    }

    /**
     * to call only on the response errorModel code equal 0
     *
     * @param response api response
     */
    abstract fun onApiSuccessResult(response: SecureResponse)

    /**
     * to call only on the response errorModel code in error
     *
     * @param response api response
     */
    abstract fun onApiErrorResult(response: SecureResponse)

    override fun callApiMethod(secureObject: SecureObject)
    {
        val response: String

        response = sendDataInstance.sendDataCall(secureObject.buildXml(""), false, false)
                ?: run {
                    // A null reply skips parsing. The message is null when context is null.
                    model.errorModel = ErrorModel(DATA_PARSE_ERROR_CODE, context?.getString(R.string.login_decryption_error))
                    return
                }

        try
        {
            val res = SecureResponse(response)

            // Only an error code of 0 counts as success.
            if (res.errorCode == Integer.parseInt("0"))
            {
                onApiSuccessResult(res)
            }
            else
            {
                // This is set before onApiErrorResult runs, so the override can read it.
                model.errorModel = ErrorModel(res.errorCode, res.message)
                onApiErrorResult(res)
            }
        }
        catch (e: Exception)
        {
            // Any exception from parsing or from either override lands here and replaces any
            // errorModel set above.
            model.errorModel = ErrorModel(INTERNAL_DATA_PARSE_EXCEPTION_CODE, e.message)
        }

    }
}
