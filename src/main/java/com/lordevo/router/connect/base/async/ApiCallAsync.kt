package com.lordevo.router.connect.base.async

import android.content.Context
import android.os.AsyncTask

import com.lordevo.router.connect.api_methods.SecureObject
import com.lordevo.router.connect.base.callbacks.BaseAPIModelResultCallback
import com.lordevo.router.connect.base.callers.ApiResponseHandler
import com.lordevo.router.connect.models.BaseModel

import java.lang.ref.WeakReference

/**
 * Runs one API call on a background thread, then hands the model to the callback on the main
 * thread.
 */
abstract class ApiCallAsync<T : BaseModel> : AsyncTask<Void, Void, Void>
{
    protected var context: WeakReference<Context>

    private lateinit var apiModel: T
    private val callback: BaseAPIModelResultCallback<T>

    /**
     * constructor for init class objects
     */
    constructor(context: WeakReference<Context>, callback: BaseAPIModelResultCallback<T>)
    {
        this.context = context
        this.callback = callback
    }

    /**
     * to init the api call request
     *
     * @return SecureObject for specific api request
     */
    abstract fun initApiRequest(): SecureObject


    /**
     * to init api call response handler
     *
     * @return specific instance for ApiResponseHandler
     */
    abstract fun initApiResponseHandler(apiModel: T): ApiResponseHandler

    private fun deliverResult()
    {
        if (apiModel.errorModel != null)
        {
            val errorModel = apiModel.errorModel
            // A local copy is needed because errorModel is a mutable var, so Kotlin cannot smart
            // cast it.
            if (errorModel != null)
            {
                callback.onApiCallError(errorModel)
            }
        }
        else
        {
            callback.onApiCallSuccess(apiModel)
        }
    }

    /**
     * to init the variable that hold the specific object for specific api
     * T > LoginModel ... etc
     *
     * @return specific object
     */
    abstract fun initCallApiModel(): T

    override fun doInBackground(vararg params: Void): Void?
    {
        // apiModel is only set here, so deliverResult must run after doInBackground or the
        // lateinit read throws.
        apiModel = initCallApiModel()
        // The handler gets this same apiModel instance and records any failure in its errorModel.
        initApiResponseHandler(apiModel).callApiMethod(initApiRequest())
        return null
    }


    override fun onPostExecute(result: Void?)
    {
        super.onPostExecute(result)
        deliverResult()
    }


}
